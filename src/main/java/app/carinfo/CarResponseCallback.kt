/*
 * Routes the result of one REST request into DashboardViewModel. kind picks the request: 0
 * capabilities, 1 detail, 2 private settings, 3 refuelings, 4 trips, 5 car list, 6 private-mode
 * update, and any other value the trailer-transport update. onResponse logs each non-null body and
 * hands it to the matching owner field. onError logs the failure and, for most kinds, forwards the
 * throwable to carSelectedEvent. onCacheResponse handles cached values for kinds 0, 1, 2 and 5
 * only. A successful trips response starts a refuelings request with a new kind 3 callback, so
 * refuelings are fetched only after trips arrive.
 */
package app.carinfo

import app.car.lambdas.RestCallback
import app.cardata.CarCapabilities
import app.cardata.EmptyResponse
import app.errors.ServiceException
import app.http.ApiResponse
import app.logging.AppLogger
import com.prirotor.app.entity.car.CarDetailModel
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.car.PrivateSettingModel
import com.prirotor.app.entity.logBook.RefuelingModel
import com.prirotor.app.entity.logBook.TripsWrapperModel

// kind selects which request this callback handles
class CarResponseCallback(private val owner: DashboardViewModel, private val kind: Int) :
    RestCallback() {
    override fun onResponse(
        response: ApiResponse
    ) {
        // Every branch casts body() with as T?, so a null body skips the state update. A body of
        // another type throws ClassCastException. The List casts are unchecked, so element types
        // are not verified here.
        when (kind) {
            0 -> {
                val capabilities = response.body() as CarCapabilities?
                if (capabilities != null) {
                    AppLogger.debug("Got car capabilities response from REST: $capabilities")
                    owner.carCapabilitiesState.e(capabilities)
                }
            }

            1 -> {
                val detail = response.body() as CarDetailModel?
                if (detail != null) {
                    AppLogger.debug("Got car detail response from REST: $detail")
                    owner.carDetailState.e(detail)
                }
                // This runs whether or not the body was null, so capabilitiesLoading gets false
                // after every detail response.
                owner.capabilitiesLoading.e(false)
            }

            2 -> {
                val privateSettingModel = response.body() as PrivateSettingModel?
                if (privateSettingModel != null) {
                    AppLogger.debug("Got car private settings response from REST: $privateSettingModel")
                    owner.privateSettingState.e(privateSettingModel)
                }
                // Only when readyFlag.b is true are loading, readyFlag and busyFlag touched.
                // Otherwise the private settings are stored and nothing else changes.
                if (owner.readyFlag.b) {
                    owner.loading.e(false)
                    owner.readyFlag.e(false)
                    owner.busyFlag.e(true)
                }
            }

            3 -> {
                // hasCommandFlag is reset before the body is read, so it also happens for a null
                // refuelings body.
                owner.hasCommandFlag.e(false)
                val refuelings = response.body() as List<RefuelingModel?>?
                if (refuelings != null) {
                    AppLogger.debug("Got refuelings response from REST: $refuelings")
                    // The refuelings list goes to carSubscriptionState.
                    owner.carSubscriptionState.e(refuelings)
                }
                owner.tripsLoading.e(false)
            }

            4 -> {
                val trips = response.body() as TripsWrapperModel?
                if (trips != null) {
                    AppLogger.debug("Got trips response from REST: $trips")
                    owner.tripsState.e(trips)
                }
                // The follow-up refuelings request needs the car id. When resolveCarId() gives
                // null, tripsState receives null and nothing is fetched.
                val carId = owner.resolveCarId()?.toLong()
                if (carId != null) {
                    owner.tripsLoading.e(true)
                    // tripsLoading gets true first, and the kind 3 callback sets it back in both
                    // onResponse and onError. Month start and end are divided by 1000 with
                    // truncating Long division before being sent as strings, e.g. 1700000000999
                    // becomes "1700000000".
                    owner.repository.fetchRefuelings(
                        carId,
                        (owner.getMonthStart().time.time / 1000).toString(),
                        (owner.getMonthEnd().time.time / 1000).toString(),
                        CarResponseCallback(owner, 3)
                    )
                } else {
                    owner.tripsState.e(null)
                }
            }

            5 -> {
                val cars = response.body() as List<CarModel?>?
                if (cars != null) {
                    AppLogger.debug("Got cars response from REST: $cars")
                    owner.carsState.e(cars)
                }
            }

            6 -> {
                val updateResponse = response.body() as EmptyResponse?
                if (updateResponse != null) {
                    AppLogger.debug("Got update private mode response from REST: $updateResponse")
                    // The subscription is reloaded with true, and the toast fires only when a
                    // non-null body arrived.
                    owner.loadCarSubscription(true)
                    val rawOption = updateResponse.message
                    // A null or blank message becomes null, e.g. "  " gives null, so the toast
                    // event gets either real text or null.
                    val emptyMessage = if (rawOption.isNullOrBlank()) null else rawOption
                    owner.toastEvent.k(emptyMessage)
                }
            }

            else -> {
                // Same handling as kind 6 apart from the log text. Any unrecognized kind lands
                // here.
                val updateResponse = response.body() as EmptyResponse?
                if (updateResponse != null) {
                    AppLogger.debug("Got update trailer transport mode response from REST: $updateResponse")
                    owner.loadCarSubscription(true)
                    val rawOption = updateResponse.message
                    val emptyMessage = if (rawOption.isNullOrBlank()) null else rawOption
                    owner.toastEvent.k(emptyMessage)
                }
            }
        }
    }

    override fun onError(th: Throwable) {
        // Every branch except kind 5 forwards only throwables that are not ServiceException to
        // carSelectedEvent. Kind 5 forwards all of them.
        when (kind) {
            0 -> {
                AppLogger.exception(th, "Failed to get car capabilities")
                val isServiceException = th is ServiceException
                if (!isServiceException) {
                    owner.carSelectedEvent.k(th)
                }
                owner.loading.e(false)
                // Only the capabilities failure also calls syncBluetoothService(true).
                owner.syncBluetoothService(true)
            }

            1 -> {
                AppLogger.exception(th, "Failed to get car detail")
                val isServiceException = th is ServiceException
                if (!isServiceException) {
                    owner.carSelectedEvent.k(th)
                }
                owner.capabilitiesLoading.e(false)
                owner.loading.e(false)
            }

            2 -> {
                AppLogger.exception(th, "Failed to get car settings")
                val isServiceException = th is ServiceException
                if (!isServiceException) {
                    owner.carSelectedEvent.k(th)
                }
                owner.loading.e(false)
            }

            3 -> {
                AppLogger.exception(th, "Failed to get refuelings")
                // The refuelings and trips failures both reset hasCommandFlag and tripsLoading, so
                // a failed chain still ends its loading state.
                owner.hasCommandFlag.e(false)
                if (th !is ServiceException) {
                    owner.carSelectedEvent.k(th)
                }
                owner.tripsLoading.e(false)
            }

            4 -> {
                AppLogger.exception(th, "Failed to get trips")
                owner.hasCommandFlag.e(false)
                if (th !is ServiceException) {
                    owner.carSelectedEvent.k(th)
                }
                owner.tripsLoading.e(false)
            }

            5 -> {
                AppLogger.exception(th, "Failed to get cars")
                owner.carSelectedEvent.k(th)
                owner.loading.e(false)
            }

            6 -> {
                AppLogger.exception(th, "Failed to update private mode")
                // Update failures leave the loading flags untouched and only forward the error.
                if (th !is ServiceException) {
                    owner.carSelectedEvent.k(th)
                }
            }

            else -> {
                AppLogger.exception(th, "Failed to update trailer transport mode")
                if (th !is ServiceException) {
                    owner.carSelectedEvent.k(th)
                }
            }
        }
    }

    override fun onCacheResponse(response: Any?) {
        // Unlike onResponse, a null cached value is passed straight to the state instead of being
        // skipped. Kinds 3, 4, 6 and any others match no branch and do nothing.
        when (kind) {
            0 -> {
                val capabilities = response as CarCapabilities?
                AppLogger.debug("Got car capabilities response from cache: $capabilities")
                owner.carCapabilitiesState.e(capabilities)
            }

            1 -> {
                val detail = response as CarDetailModel?
                AppLogger.debug("Got car detail response from cache: $detail")
                owner.carDetailState.e(detail)
            }

            2 -> {
                val privateSettingModel = response as PrivateSettingModel?
                AppLogger.debug("Got car private settings response from cache: $privateSettingModel")
                owner.privateSettingState.e(privateSettingModel)
            }

            5 -> {
                val cars = response as List<CarModel?>?
                AppLogger.debug("Got cars response from cache: $cars")
                owner.carsState.e(cars)
            }
        }
    }
}
