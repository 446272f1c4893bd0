/*
 * Image view that spins endlessly, one turn per second, while syncing is true, and snaps back
 * upright when it goes false.
 */
package com.melrorio.common.util.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class SyncIcon(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs, 0) {

    private val rotationAnimator by lazy {
        ObjectAnimator.ofFloat(this, ROTATION, 0f, 360f).apply {
            setDuration(1000)
            repeatCount = ObjectAnimator.INFINITE
        }
    }

    var syncing = false
        set(value) {
            field = value
            // Checking isRunning keeps repeated true assignments from restarting the spin.
            if (value && !rotationAnimator.isRunning) {
                rotationAnimator.start()
            } else if (!value) {
                rotationAnimator.cancel()
                // cancel leaves the view at whatever angle it reached, hence the reset.
                rotation = 0f
            }
        }
}
