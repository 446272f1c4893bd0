/*
 * Handles a click on one entry of the navigation app chooser: it opens the map at the stored point
 * with the activity at itemIndex, or with null when the shared list is null, and then dismisses
 * the popup.
 */
package app.car.edit

import android.content.pm.ResolveInfo
import android.widget.PopupWindow
import app.callbacks.ItemHandler
import com.prirotor.app.screen.carDetail.CarDetailFragment
import app.maps.GeoPoint
import app.ui.menu.ItemState
import kotlin.jvm.internal.Ref

class GeoAppChooserListener(private val carDetailFragment: CarDetailFragment, private val anchorCoordinates: GeoPoint, private val resolveInfoRef: Ref.ObjectRef<List<ResolveInfo>?>, private val itemIndex: Int, private val popupWindow: PopupWindow) : ItemHandler {
    override fun onItemClick(listState: ItemState) {
        val list: List<ResolveInfo>? = resolveInfoRef.element
        this.carDetailFragment.openMap(anchorCoordinates, if (list != null) {
            list.get(itemIndex)
        } else {
            null
        })
        this.popupWindow.dismiss()
    }
}
