package com.prirotor.app.util.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.widget.NestedScrollView
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetScrollView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {

    /**
     * Looked up on first touch and cached, including a null result when no sheet is found.
     */
    private val parentBottomSheet by lazy { findParentBottomSheet(this) }

    // Let the scroll view take the gesture instead of the enclosing sheet
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        parentBottomSheet?.isDraggable = false
        return super.onInterceptTouchEvent(ev)
    }

    companion object {
        // Walks up the view tree to the nearest parent that has a BottomSheetBehavior
        fun findParentBottomSheet(view: View?): BottomSheetBehavior<View>? =
            (view?.parent as? View)?.let { parent ->
                try {
                    // from() throws when the view has no BottomSheetBehavior, so a failure means
                    // trying the next ancestor.
                    BottomSheetBehavior.from<View>(parent)
                } catch (ignored: Exception) {
                    null
                } ?: findParentBottomSheet(parent)
            }
    }
}
