package routing

import android.widget.PopupWindow
import app.callbacks.ItemHandler
import app.car.db.VehicleProfile
import app.menu.MenuLink
import app.ui.menu.ItemState
import com.prirotor.app.screen.dashboard.DashboardFragment

/** A car's link entry (tag) of the dashboard's car menu: opens the link and closes the menu. */
class RouteMenuListener : ItemHandler {
    var fragment: DashboardFragment? = null
    var vehicle: VehicleProfile? = null
    var link: MenuLink? = null
    var popup: PopupWindow? = null

    override fun onItemClick(item: ItemState) {
        link?.url?.let { url -> fragment?.mainActivity?.openCustomTab(url) }
        popup?.dismiss()
    }
}
