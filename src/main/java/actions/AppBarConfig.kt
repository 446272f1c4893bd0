package actions

import android.widget.PopupWindow
import app.callbacks.ItemHandler
import app.maps.GeoPoint
import app.ui.menu.ItemState
import com.prirotor.app.screen.carDetail.CarDetailFragment

/**
 * A car detail popup row's action, by [kind]: 8 is the "no suitable navigators" row, which still
 * offers the system's chooser for the point, then closes the popup.
 */
class AppBarConfig(
    private val fragment: CarDetailFragment,
    private val window: PopupWindow,
    private val point: GeoPoint,
    private val kind: Int
) : ItemHandler {
    override fun onItemClick(item: ItemState) {
        if (kind == 8) fragment.openMap(point, null)
        window.dismiss()
    }
}
