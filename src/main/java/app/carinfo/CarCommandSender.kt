package app.carinfo

import app.commands.CarCommand
import app.car.db.VehicleProfile

/**
 * Sends the car command selected by [kind] once the user confirms.
 */
class CarCommandSender(
    val viewModel: DashboardViewModel,
    val car: VehicleProfile,
    val kind: Int
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        // Nothing is sent unless the user confirmed.
        if (p1 as Boolean) {
            val command = when (kind) {
                0 -> CarCommand.ALLOW_START
                1 -> CarCommand.START_ENGINE
                2 -> CarCommand.START_HEATING
                // Kind 3's confirmation names the trunk's closing where the car can close it; any
                // kind above 6 maps to OPEN_WINDOWS.
                3 -> CarCommand.OPEN_CLOSE_TRUNK
                4 -> CarCommand.OPEN_TRUNK
                5 -> CarCommand.CLOSE_TRUNK
                6 -> CarCommand.UNLOCK_TRUNK
                else -> CarCommand.OPEN_WINDOWS
            }
            val dashboard = viewModel
            dashboard.onCommandClicked(this.car, command, true)
        }
        return Unit
    }
}

/** The confirm dialogs hand over the car their event carried, which must be set. */
fun CarCommandSender(viewModel: DashboardViewModel, car: VehicleProfile?, kind: Int) = CarCommandSender(viewModel, car!!, kind)
