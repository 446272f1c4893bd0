/*
 * RecyclerView for use inside a bottom sheet. Every touch it intercepts turns off the sheet's
 * dragging; while the sheet is collapsed, onTouchEvent remembers where a gesture began and gives
 * dragging back once the list is at its top and the finger has moved far enough down.
 */
package com.prirotor.app.util.view

import app.format.letBoth
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * Lazy because the view has no parents yet while it is constructed; the first touch does the
     * lookup.
     */
    private val parentBottomSheet by lazy { findParentBottomSheet(this) }

    var downY: Float? = null

    // Let the list take the gesture instead of the enclosing sheet
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        parentBottomSheet?.isDraggable = false
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val bs = parentBottomSheet
        if (bs != null && bs.state == BottomSheetBehavior.STATE_COLLAPSED) {
            // A move with no downY starts tracking too, such as the first move after a reset.
            if (event?.action == MotionEvent.ACTION_DOWN || (event?.action == MotionEvent.ACTION_MOVE && downY == null)) {
                downY = event?.y
            } else if (event?.action == MotionEvent.ACTION_UP) {
                downY = null
            } else {
                // Example: down at y=300, now y=420 with scroll offset 0; 420 > 400, so the sheet
                // gets dragging back and tracking resets.
                downY.letBoth(event?.y) { dy, y ->
                    if (computeVerticalScrollOffset() == NONE && y > dy + 100) {
                        parentBottomSheet?.isDraggable = true
                        parentBottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
                        downY = null
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }

    companion object {
        private const val NONE = 0

        // Walks up the view tree to the nearest parent that has a BottomSheetBehavior
        fun findParentBottomSheet(view: View?): BottomSheetBehavior<View>? =
            (view?.parent as? View)?.let { parent ->
                try {
                    BottomSheetBehavior.from<View>(parent)
                } catch (ignored: Exception) {
                    // from throws when the parent has no BottomSheetBehavior; the search then
                    // moves up a level, ending in null at the root.
                    null
                } ?: findParentBottomSheet(parent)
            }
    }
}
