package listeners

import android.content.Intent
import android.net.Uri
import android.widget.PopupWindow
import app.callbacks.ItemHandler
import app.ui.menu.ItemState
import com.prirotor.app.entity.reservation.ReservationLinkModel
import com.prirotor.app.screen.reservations.ReservationsFragment

/**
 * Kind-indexed popup row click. Kind 2: a reservation provider link picked from the chooser; the
 * popup closes and the link opens like a single link does (external in another app, otherwise in a
 * custom tab).
 */
class EventListener(private val kind: Int, private val window: PopupWindow, private val owner: Any) : ItemHandler {
    override fun onItemClick(item: ItemState) {
        when (kind) {
            else -> {
                val fragment = owner as ReservationsFragment
                val link = item.payload as ReservationLinkModel
                window.dismiss()
                link.url?.let { url ->
                    if (link.external == true) fragment.mainActivity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    else fragment.mainActivity?.openCustomTab(url)
                }
            }
        }
    }
}
