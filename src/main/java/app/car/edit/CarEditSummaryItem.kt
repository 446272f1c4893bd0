/*
 * On a long click, passes openGalleryEvent the profile's serial followed by its region. It passes
 * null when the profile is muted or the joined text is blank.
 */
package app.car.edit

import app.car.db.VehicleProfile
import app.ui.edit.SettingsEditField
import v4.FormItemAction

class CarEditSummaryItem(
    private val detail: VehicleProfile,
    private val viewModel: CarDetailViewModel,
) : FormItemAction() {
    override fun onItemLongClick(item: SettingsEditField) {

        // Example: serial "AB" and a null region give "AB", while both null give "", which takeIf
        // turns into null.
        val summary = detail.takeIf { !it.muted }?.let { it.serial.orEmpty() + it.region.orEmpty() }?.takeIf { it.isNotBlank() }

        viewModel.openGalleryEvent.k(summary)
    }
}
