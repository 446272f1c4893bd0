package app.ui.cars

import android.widget.PopupWindow
import app.callbacks.ItemHandler
import app.car.db.CarView
import app.menu.MenuLink
import app.ui.menu.ItemState
import com.prirotor.app.app.MainActivity

/** A car popup's server-given menu link ([kind] 3): opens the link's page, then closes the popup. */
class MenuLinkAction(private val car: CarView, private val link: MenuLink, private val window: PopupWindow, private val kind: Int) : ItemHandler {
    override fun onItemClick(item: ItemState) {
        val url = link.url
        if (url != null) (window.contentView.context as? MainActivity)?.openCustomTab(url)
        window.dismiss()
    }
}
