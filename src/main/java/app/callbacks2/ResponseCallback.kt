/*
 * Handles the second step of two request chains, with the kind and the meaning of payload fixed by
 * the constructor. For the activity, payload is the narrowed car list from CarDetailCallback, and
 * both a capability response and an error end in activity.selectTrip, the error with null
 * capabilities. For the dashboard, payload holds the car ids still to query. Each trip detail is
 * stored by car id, and the remaining ids are handed back to the view model.
 */
package app.callbacks2

import app.observable.value
import app.car.capabilities.CarCapabilities
import com.prirotor.app.app.MainActivity
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.logBook.TripModel
import app.carinfo.DashboardViewModel
import app.errors.ServiceException
import app.logging.AppLogger
import retrofit2.Response
import app.car.lambdas.RestCallback
import java.util.HashMap

/**
 * REST callbacks:
 *
 *  - kind 0: capabilities of a car for [MainActivity]
 *  - kind 1: trip detail of a car for [DashboardViewModel]
 */
internal class ResponseCallback private constructor(
    private val payload: List<*>,
    private val kind: Int,
    private val carId: Long,
    private val owner: Any
) : RestCallback() {

    constructor(
            activity: MainActivity,
            carId: Long,
            carProperties: ArrayList<CarModel>
        ) : this(carProperties, 0, carId, activity)

    constructor(
            carIds: List<*>,
            viewModel: DashboardViewModel,
            carId: Long
        ) : this(carIds, 1, carId, viewModel)

    // Kind 0 still loads the items, without capabilities.
    override fun onError(t: Throwable) {
        when (kind) {
            0 -> {
                AppLogger.log.error(t, "Failed to get capabilities")
                val activity = owner as MainActivity
                activity.handleError(t)
                activity.selectTrip(carId, payload as List<CarModel>, null)
            }

            else -> {
                AppLogger.log.error(t, "Failed to get trip detail")
                // A ServiceException is not reported to the event while other errors are.
                // Subscription loading stops in both cases, ending the chain without requesting
                // the remaining cars.
                if (t !is ServiceException) {
                    (owner as DashboardViewModel).carSelectedEvent.k(t)
                }
                (owner as DashboardViewModel).subscriptionsLoading.set(false)
            }
        }
    }

    // Kind 1 stores the trip detail, then requests the details of the remaining cars.
    override fun onResponse(response: Response<*>) {
        when (kind) {
            0 -> {
                val caps = response.body() as CarCapabilities?
                AppLogger.log.debug("Got capabilities response from REST: $caps")
                val activity = owner as MainActivity
                activity.selectTrip(carId, payload as List<CarModel>, caps)
            }

            else -> {
                val detail = response.body() as TripModel?
                val carId = carId
                val vm = owner as DashboardViewModel
                if (detail != null) {
                    AppLogger.log.debug("Got trip detail response from REST: $detail")
                    // The detail goes under carId into the current map, or into a new HashMap when
                    // none is set, and the map is then set back.
                    var map = vm.commandResultState.value
                    if (map == null) {
                        map = HashMap()
                    }
                    map[carId] = detail
                    vm.commandResultState.set(map)
                }
                // One id or fewer means this car was the last; for example, payload [5] ends
                // loading and launches a data refresh when vinState holds a value.
                if (payload.size <= 1) {
                    vm.subscriptionsLoading.set(false)
                    if (vm.vinState.value != null) {
                        vm.launchDataRefresh()
                    }
                } else {
                    // Every entry must be a Number, and each id other than carId is kept,
                    // duplicates included; payload [5, 7, 9] with carId 5 requests details for [7,
                    // 9].
                    val remaining = ArrayList<Long>()
                    for (other in payload) {
                        if ((other as Number).toLong() != carId) {
                            remaining.add(other.toLong())
                        }
                    }
                    vm.requestCarDetails(remaining)
                }
            }
        }
    }
}
