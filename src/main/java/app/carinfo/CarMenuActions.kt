package app.carinfo

import android.widget.PopupWindow
import app.callbacks.ItemHandler
import app.callbacks2.CommandCallbacks
import app.car.db.VehicleProfile
import app.format.letBoth
import app.ui.menu.ItemState
import com.prirotor.app.screen.dashboard.DashboardFragment

// Entries of the dashboard's car menu (DashboardFragment.showTripMenu); each closes the menu.

/** Push subscription entry: hands the car's id on to carsEvent. */
class SubscribeMenuAction(
    val fragment: DashboardFragment,
    val car: VehicleProfile,
    val popup: PopupWindow,
    val kind: Int
) : ItemHandler {
    override fun onItemClick(item: ItemState) {
        // A vehicle id of 0 or less counts as absent and is resolved by the view model.
        val viewModel = fragment.viewModel
        viewModel.carsEvent.send(car.vehicleId.takeIf { it > 0 } ?: viewModel.resolveCarId())
        popup.dismiss()
    }
}

/** Share address entry: shares the car's position (CommandCallbacks kind 4). */
class ShareAddressMenuAction(
    val fragment: DashboardFragment,
    val car: VehicleProfile,
    val popup: PopupWindow,
    val kind: Int
) : ItemHandler {
    override fun onItemClick(item: ItemState) {
        letBoth(car.location?.latitude, car.location?.longitude, CommandCallbacks(4, fragment, car))
        popup.dismiss()
    }
}

/** Refuel entry: hands the car on to refuelEvent. */
class RefuelMenuAction(
    val fragment: DashboardFragment,
    val car: VehicleProfile,
    val popup: PopupWindow,
    val kind: Int
) : ItemHandler {
    override fun onItemClick(item: ItemState) {
        fragment.viewModel.refuelEvent.send(car)
        popup.dismiss()
    }
}
