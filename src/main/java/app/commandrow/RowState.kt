package app.commandrow

import app.car.db.VehicleProfile
import app.carinfo.DashboardViewModel

/** A row of up to two command buttons for the car. */
class RowState(val vehicle: VehicleProfile, val viewModel: DashboardViewModel?) {
    var first: RowContent? = null
    var second: RowContent? = null
}
