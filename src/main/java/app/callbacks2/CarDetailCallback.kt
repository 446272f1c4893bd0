/*
 * Turns REST results about one car into either activity navigation or dashboard state. The
 * constructor fixes a kind, and with it the type of owner that each branch casts to. On the
 * activity path, a car list is narrowed to the car and passed on to a vehicle-info request
 * answered by ResponseCallback. An error on that path reloads the list in a coroutine that hands
 * it to CarLoadAction. On the view-model path, cache hits, responses and errors all write
 * observable fields of DashboardViewModel.
 */
package app.callbacks2

import app.observable.value
import com.prirotor.app.app.MainActivity
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.car.CarPropertiesModel
import app.carinfo.DashboardViewModel
import app.errors.ApiException
import app.errors.ServiceException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.logging.AppLogger
import retrofit2.Response
import app.car.lambdas.FetchServiceCoroutine
import app.car.lambdas.RestCallback

/**
 * REST callbacks for a car:
 *
 *  - kind 0: car list for [MainActivity]
 *  - kind 1: car subscription for [DashboardViewModel]
 */
@Suppress("UNCHECKED_CAST")
internal class CarDetailCallback private constructor(
    private val kind: Int,
    private val carId: Long,
    private val owner: Any
) : RestCallback() {

    constructor(carId: Long, activity: MainActivity) : this(0, carId, activity)

    constructor(carId: Long, viewModel: DashboardViewModel) : this(1, carId, viewModel)

    /** Kind 1 only: cached car detail. */
    override fun onCacheResponse(cached: Any?) {
        // Cached data is ignored on the activity path, so kind 0 reacts only to network results.
        if (kind != 1) return
        val model = cached as CarPropertiesModel?
        AppLogger.log.debug("Got car detail response from cache: $model")
        (owner as DashboardViewModel).carPropertiesState.set(model)
    }

    override fun onError(t: Throwable) {
        when (kind) {
            0 -> {
                AppLogger.log.error(t, "Failed to get cars")
                val activity = owner as MainActivity
                activity.handleError(t)
                val api = activity.getApiClient()
                val updatePanel = CarLoadAction(this, activity, carId)
                // Loads the car list through the repository and hands it to updatePanel
                CoroutineScope(Dispatchers.IO).launch(
                    block = FetchServiceCoroutine(updatePanel, api, null) as suspend CoroutineScope.() -> Unit
                )
            }

            else -> {
                AppLogger.log.error(t, "Failed to subscribe to car")
                val vm = owner as DashboardViewModel
                // A placeholder built from carId is set only when nothing is shown yet, so
                // properties from the cache or an earlier response survive the error.
                if (vm.carPropertiesState.value == null) {
                    val fallback = CarPropertiesModel(carId)
                    vm.carPropertiesState.set(fallback)
                }
                // An ApiException is rewrapped as a ServiceException with the same message, and
                // any other throwable is passed on unchanged.
                if (t !is ApiException) {
                    vm.carSelectedEvent.k(t)
                } else {
                    vm.carSelectedEvent.k(ServiceException(t.message))
                }
                // The dashboard leaves its waiting state even after a failure, but fastPolling is
                // switched on here, whereas a successful response switches it off.
                vm.detailsLoading.set(false)
                vm.loading.set(false)
                vm.fastPolling.set(true)
                vm.connectionWaiting.set(false)
                vm.subscribed.set(true)
            }
        }
    }

    // Kind 0: continues with the vehicle info of the car, or navigates to login when the
    //         car is not in the list.
    // Kind 1: stores the car properties from the subscription response.
    override fun onResponse(response: Response<*>) {
        when (kind) {
            0 -> {
                val cars = response.body() as List<CarModel>?
                AppLogger.log.debug("Got cars response from REST: $cars")
                val activity = owner as MainActivity
                // The result is an ArrayList because ResponseCallback's activity constructor
                // requires one; cars with ids 3, 5 and 7 and carId 5 leave a one-element list.
                val filtered = cars?.filterTo(ArrayList()) { it.carId == carId }
                // A null body and a list without the car both go to login and stop the activity's
                // loading indicator.
                if (filtered.isNullOrEmpty()) {
                    navigateHome(activity)
                    activity.loadingState.set(false)
                } else {
                    activity.getApiClient().fetchVehicleInfo(
                        carId, ResponseCallback(activity, carId, filtered),
                        true
                    )
                }
            }

            else -> {
                val detail = response.body() as CarPropertiesModel?
                val vm = owner as DashboardViewModel
                // A null body leaves activeFlag and the current properties untouched, while the
                // flags below are reset either way.
                if (detail != null) {
                    AppLogger.log.debug("Got car subscription response from REST: $detail")
                    vm.activeFlag.set(false)
                    vm.carPropertiesState.set(detail)
                }
                vm.detailsLoading.set(false)
                vm.fastPolling.set(false)
                vm.connectionWaiting.set(false)
                vm.subscribed.set(true)
            }
        }
    }
}
