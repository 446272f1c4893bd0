package app.ui.binding

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Touch handling of the log book list inside the dashboard's bottom sheet: a touch that starts
 * while the list is scrolled away from its top stays with the list, so the sheet does not take a
 * downward drag that should scroll the list back. At the top the sheet may take it (the list,
 * a BottomSheetRecyclerView, hands dragging back to the sheet itself).
 */
class LogListTouchHandler(private val list: RecyclerView) : RecyclerView.SimpleOnItemTouchListener() {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN && list.canScrollVertically(-1)) {
            list.parent?.requestDisallowInterceptTouchEvent(true)
        }
        return false
    }
}
