/*
 * Handles a capability result in one of two ways chosen by the constructor. The activity
 * constructor passes its variant straight through as kind, and the view-model constructor fixes
 * kind 2. Payload is the car list on the activity path and a single CarModel on the view-model
 * path, and invoke casts it to match.
 */
package app.callbacks2

import app.car.capabilities.CarCapabilities
import com.prirotor.app.app.MainActivity
import com.prirotor.app.entity.car.CarModel
import app.puk.callbacks.ResponseHandler
import app.reservations.viewmodel.ReservationsViewModel

/**
 * Receives the capabilities of a car.
 *
 *  - kinds 0 and 1: hand the capabilities to [MainActivity] together with the car list
 *  - kind 2: picks the car in [ReservationsViewModel], or fetches the vehicle info
 *    when no capabilities were returned
 */
internal class ListSuccessAction private constructor(
    private val kind: Int,
    private val owner: Any,
    private val carId: Long,
    private val payload: Any
) : (Any?) -> Unit {

    constructor(
            vm: ReservationsViewModel,
            car: CarModel,
            carId: Long
        ) : this(2, vm, carId, car)

    constructor(
            activity: MainActivity,
            carId: Long,
            carProperties: List<CarModel>,
            variant: Int
        ) : this(variant, activity, carId, carProperties)

    override fun invoke(result: Any?) {
        when (kind) {
            // Variants 0 and 1 take the same branch, and a null capability result is forwarded as
            // null.
            0, 1 -> {
                val caps = result as CarCapabilities?
                (owner as MainActivity).selectTrip(
                    carId,
                    payload as List<CarModel>,
                    caps
                )
            }

            else -> {
                val caps = result as CarCapabilities?
                val vm = owner as ReservationsViewModel
                // Without capabilities the car is not picked; vehicle info is fetched through a
                // ResponseHandler instead, and loading stays set on that path.
                if (caps != null) {
                    vm.pickCar2(payload as CarModel, caps)
                    vm.loading.set(false)
                } else {
                    vm.repository.fetchVehicleInfo(
                        carId, ResponseHandler(
                            1, vm,
                            payload as CarModel
                        ), true
                    )
                }
            }
        }
    }
}
