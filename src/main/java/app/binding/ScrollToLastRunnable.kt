/*
 * A Runnable, meant to be posted to a Handler, that scrolls a RecyclerView to the index items.size
 * - 1, for example index 4 for a five-item list.
 */
package app.binding

import androidx.recyclerview.widget.RecyclerView

/**
 * Scrolls [view] to the last position of [items].
 */
class ScrollToLastRunnable(
    val view: RecyclerView,
    val items: List<Any>,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> view.scrollToPosition(items.size - 1)
            1 -> view.scrollToPosition(items.size - 1)
            else -> view.scrollToPosition(items.size - 1)
        }
    }
}
