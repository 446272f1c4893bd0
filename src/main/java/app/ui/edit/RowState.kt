package app.ui.edit

import app.car.db.VehicleProfile
import app.carinfo.DashboardViewModel
import app.commandrow.RowContent

/**
 * A row of up to two command buttons for the car (ButtonPairBinding): the commands of [first]
 * and [second] are sent through [viewModel] for [vehicle].
 */
class RowState(@JvmField val vehicle: VehicleProfile, @JvmField val viewModel: DashboardViewModel?) {
    @JvmField var firstContent: RowContent? = null
    @JvmField var secondContent: RowContent? = null

    var first: RowContent?
        get() = firstContent
        set(value) { firstContent = value }

    var second: RowContent?
        get() = secondContent
        set(value) { secondContent = value }
}
