/*
 * Handles a click on a dashboard popup item for one car. Action 0 fires the view model's trips
 * event with no payload. Any other action fires its range event with a car id. Both paths dismiss
 * the popup afterwards.
 */
package app.carinfo

import android.widget.PopupWindow
import app.callbacks.ItemHandler
import app.ui.menu.ItemState
import app.car.db.VehicleProfile
import com.prirotor.app.screen.dashboard.DashboardFragment

class DashboardCarPopupListener(
	val fragment: DashboardFragment,
	val car: VehicleProfile,
	val popup: PopupWindow,
	val action: Int
) : ItemHandler {
	override fun onItemClick(item: ItemState) {
		when (action) {
			0 -> {
				fragment.viewModel.tripsEvent.k(null)
				popup.dismiss()
			}

			else -> {
				// Cars without a positive id fall back to the view model's car id
				fragment.viewModel.rangeEvent.k(car.vehicleId.takeIf { it > 0 } ?: fragment.viewModel.resolveCarId())
				popup.dismiss()
			}
		}
	}
}
