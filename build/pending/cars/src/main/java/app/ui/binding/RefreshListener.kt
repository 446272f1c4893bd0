package app.ui.binding

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.base.BaseViewModel
import cars.CarsViewModel

/**
 * A list screen's pull-to-refresh, on the view model in [value] (also reached as the list bindings'
 * PendingBinding): [kind] 2 is the cars list, which refreshes through setRefreshing; the other
 * screens (3 defects, 5 reservations) load their data again.
 */
class RefreshListener(private val kind: Int) : SwipeRefreshLayout.OnRefreshListener {
    @JvmField
    var value: Any? = null

    override fun onRefresh() {
        when (kind) {
            2 -> (value as CarsViewModel).setRefreshing(true)
            else -> (value as BaseViewModel).reload()
        }
    }
}
