/*
 * Extends Material's BottomSheetBehavior so that one mutable flag gates the three entry points
 * through which gestures reach the sheet: each override returns false before calling super while
 * the flag is set, and otherwise returns whatever the base behavior decides.
 */
package com.prirotor.app.util.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** A bottom sheet behavior that can be [pinned]: while pinned, touches and scrolls don't move the sheet. */
class ScrollingBottomSheetBehavior<V : View>(context: Context, attrs: AttributeSet?) : BottomSheetBehavior<V>(context, attrs) {
    /**
     * Read afresh on every event, so changing it mid-gesture takes effect on the next touch or
     * scroll start; nothing in this class resets it.
     */
    var pinned = false

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean =
        !pinned && super.onInterceptTouchEvent(parent, child, event)

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean =
        !pinned && super.onTouchEvent(parent, child, event)

    /**
     * Returning false keeps the sheet out of nested scrolls started by inner scrolling views, so
     * those views scroll on their own.
     */
    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, axes: Int, type: Int
    ): Boolean = !pinned && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
}
