/*
 * Handles a click on one entry in a list of resolved apps: it starts navigation to the current car
 * with the entry at index, or with null if the shared list is unset, then dismisses the popup.
 */
package app.carinfo

import android.content.pm.ResolveInfo
import android.widget.PopupWindow
import app.callbacks.ItemHandler
import app.ui.menu.ItemState
import com.prirotor.app.screen.dashboard.DashboardFragment
import kotlin.jvm.internal.Ref

class DashboardResolveClickListener(val fragment: DashboardFragment, val popup: PopupWindow, val resolveList: Ref.ObjectRef<List<ResolveInfo>?>, val index: Int) : ItemHandler {
    override fun onItemClick(item: ItemState) {
        // The list is read through the shared reference at click time, so it sees whatever list
        // was assigned after this listener was built.
        fragment.viewModel.carLiveData.value?.let { fragment.launchNavigation(it, resolveList.element?.get(index)) }
        popup.dismiss()
    }
}
