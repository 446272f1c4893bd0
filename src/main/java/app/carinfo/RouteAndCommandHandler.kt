/*
 * Serves two callbacks chosen by [kind]. Kind 0 draws a two-point route on the MapHolder in
 * target, styled with resources of the Fragment in owner and a cached bitmap from the MainActivity
 * in extra. Any other kind handles a car command's (CommandResult, Throwable?) outcome on the
 * DashboardViewModel in owner: it emits events and then clears commandPending.
 */
package app.carinfo

import app.observable.value
import androidx.core.content.ContextCompat
import app.auth.CommandResult
import app.bluetooth.ConnectionState
import app.commands.CarCommand
import app.car.db.VehicleProfile
import app.format.getCachedBitmap
import app.logging.AppLogger
import app.maps.GeoPoint
import app.maps.MapHolder
import com.prirotor.app.app.MainActivity
import androidx.fragment.app.Fragment

/**
 *   kind=0 → draws the route from the start pin to the first route point
 *   kind=1 → handles the result of a car command
 */
class RouteAndCommandHandler(
    val target: Any?,
    val owner: Any?,
    val extra: Any?,
    val kind: Int
) : (Any?, Any?) -> Any {
    override fun invoke(p1: Any?, p2: Any?): Any {
        if (kind == 0) {
            // Route drawing: (startPin, firstRoutePoint)
            val from = p1 as GeoPoint
            val to = p2 as GeoPoint
            val mapPoints = listOf(from, to)
            // From this line on, owner is smart-cast to Fragment. The route color is null when the
            // fragment has no context.
            owner as Fragment
            (target as MapHolder).drawRoute(
                mapPoints,
                owner.getContext()?.let { ctx ->
                    ContextCompat.getColor(ctx, 2131034171)
                },
                owner.getResources().getDimension(2131100501),
                getCachedBitmap(2131165461, extra as MainActivity, 2131034171)
            )
            return Unit
        }
        // Car command result: (result, error)
        val result = p1 as CommandResult
        val error = p2 as Throwable?
        AppLogger.logger.info("Command result is in: " + result + ", e: " + error)
        val viewModel = owner as DashboardViewModel
        if (result == CommandResult.SUCCESS) {
            // target must be a CarCommand here. A successful BLINK goes to lockEvent, and every
            // other successful command goes to toastEvent.
            if (target as CarCommand == CarCommand.BLINK) {
                viewModel.lockEvent.k(null)
            } else {
                viewModel.toastEvent.k(null)
            }
            if (target == CarCommand.UNLOCK) {
                val car = extra as VehicleProfile
                // After a successful UNLOCK, chargeEvent receives the car when openFlag is not
                // true and either transporting is not true or BLE is not CONNECTED. Null flags
                // count as not true.
                if (car.openFlag != true &&
                    (car.transporting != true || viewModel.bluetoothProvider.bleManager.connectionState.value !== ConnectionState.CONNECTED)
                ) {
                    viewModel.chargeEvent.k(car)
                }
            }
        } else if (result == CommandResult.FAILURE) {
            viewModel.carSelectedEvent.k(error)
        }
        // This runs for every result, including ones that are neither SUCCESS nor FAILURE.
        viewModel.commandPending.setValue(false)
        return Unit
    }
}
