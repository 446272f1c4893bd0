/*
 * Form action for the parking-place dropdown row. It is enabled only when the vehicle profile had
 * no home location at construction. Clicks go to itemSelectedEvent, long clicks to
 * openCameraEvent, and the hint is written back as parkingPlaceId.
 */
package app.car.edit

import app.car.db.VehicleProfile
import app.observable.value
import app.ui.edit.SettingsEditField
import v4.FormItemAction

class CarEditParkingItem(
    detail: VehicleProfile,
    private val viewModel: CarDetailViewModel,
) : FormItemAction() {
    /**
     * Computed once from detail, so later changes to that profile do not change it.
     */
    private val enabled = detail.homeLocation == null

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun onItemClick(item: SettingsEditField) {
        viewModel.itemSelectedEvent.k(item)
    }

    override fun applyItemToModel(item: SettingsEditField) {
        viewModel.editBodyState.value?.run {

            // There is no blank check, but "" and a null hint both give -1L, since toLongOrNull
            // rejects "".
            parkingPlaceId = item.hint?.get()?.toString()?.let { it.toLongOrNull() } ?: -1L
        }
    }

    override fun onItemLongClick(item: SettingsEditField) {
        viewModel.openCameraEvent.k(item)
    }
}
