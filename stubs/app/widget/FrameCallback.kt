// Stand-in for the Choreographer callback of androidx.dynamicanimation's frame-callback provider
// (merged into PushNotifier as kind 5; its dispatcher class is not in the build).
package app.widget

import android.view.Choreographer

class FrameCallback(val owner: Any, val kind: Int) : Choreographer.FrameCallback {
    override fun doFrame(frameTimeNanos: Long) {}
}
