/*
 * Layout inside a ScrollingBottomSheetBehavior sheet that, on every intercepted touch, copies its
 * pinned flag to the behavior and, while pinned, stops the sheet from being dragged.
 */
package com.prirotor.app.util.view

import app.logging.AppLogger
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

class PinnedBottomSheetLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private val pinnableBehavior: ScrollingBottomSheetBehavior<*>? by lazy {
        // Null when the nearest sheet behavior is of another type, which makes the intercept hook
        // change nothing.
        BottomSheetRecyclerView.findParentBottomSheet(this) as? ScrollingBottomSheetBehavior<*>
    }

    /**
     * A change takes effect at the next intercepted touch, where it is copied.
     */
    var pinned = false

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // Keep the behavior's pinned flag in sync with this layout
        val pp = pinnableBehavior
        if (pp != null && pp.pinned != pinned) {
            pp.pinned = pinned
            AppLogger.debug("pinned changed to $pinned")
        }
        if (pinned) {
            pinnableBehavior?.isDraggable = false
        }
        return super.onInterceptTouchEvent(event)
    }
}
