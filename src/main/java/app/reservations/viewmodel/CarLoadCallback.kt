/*
 * Handles REST results for a two-step car load in which kind 1 and kind 0 instances chain
 * together. A kind 1 instance receives the car properties and, on a non-null body, requests the
 * car list with a new kind 0 instance for the same carId. That kind 0 instance then picks the
 * matching car and requests its capabilities. Every failure, null body or missing car logs and
 * clears the view model's loading flag, and failures also post the throwable to errorEvent.
 */
package app.reservations.viewmodel

import app.car.lambdas.RestCallback
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.car.CarPropertiesModel
import app.logging.AppLogger
import app.puk.callbacks.ResponseHandler
import retrofit2.Response

/**
 * The public constructors differ only in argument order: (carId, viewModel) makes kind 0, the list
 * step, and (viewModel, carId) makes kind 1, the properties step.
 */
class CarLoadCallback private constructor(val kind: Int, val viewModel: ReservationsViewModel, val carId: Long) : RestCallback() {
    constructor(carId: Long, viewModel: ReservationsViewModel) : this(0, viewModel, carId)
    constructor(viewModel: ReservationsViewModel, carId: Long) : this(1, viewModel, carId)

    override fun onError(e: Throwable) {
        when (kind) {
            0 -> {
                AppLogger.error(e,"Failed to get cars")
                viewModel.errorEvent.k(e)
                viewModel.loading.set(false)
            }
            else -> {
                AppLogger.error(e,"Failed to get car detail")
                viewModel.errorEvent.k(e)
                viewModel.loading.set(false)
            }
        }
    }

    override fun onResponse(p: Response<*>) {
        when (kind) {
            0 -> {
                val b1 = p.body() as List<CarModel>?
                if (b1 != null) {
                    AppLogger.debug("Got cars response from REST: $b1")
                    // If several cars share carId, only the first one in the list is used.
                    val a = b1.firstOrNull { a -> a.carId == carId }
                    if (a != null) {
                        with(viewModel) {
                            // Unlike the other branches of this callback, this path leaves loading
                            // as it is.
                            repository.getCarCapabilities(carId,ResponseHandler(1,this,a))
                        }
                    } else {
                        AppLogger.warn("Selected reservation's carId not found in cars list")
                        viewModel.loading.set(false)
                    }
                } else {
                    AppLogger.warn("Got empty cars response from REST")
                    viewModel.loading.set(false)
                }
            }
            else -> {
                val b1 = p.body() as CarPropertiesModel?
                val b2 = viewModel
                if (b1 != null) {
                    AppLogger.debug("Got car detail response from REST: $b1")
                    // The properties body is only logged and null-checked; the car itself is taken
                    // from the list fetched next.
                    val callback = CarLoadCallback(carId, b2)
                    b2.repository.getCars(callback, true)
                } else {
                    AppLogger.warn("Got empty car detail response from REST")
                    b2.loading.set(false)
                }
            }
        }
    }
}
