package listeners

import androidx.recyclerview.widget.RecyclerView
import viewmodels.PagingListener

/** Passes a list's scrolling on to [listener]; [kind] 0 is the cars list. */
class ScrollListener(private val listener: PagingListener, private val kind: Int) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = listener.onScrolled(dy)
}
