/*
 * Routes REST and cache results of the car detail screen into the view model, with caseId naming
 * the request: going by the log texts, 0 deletes the avatar, 1 fetches car detail, 2 cars, 3 fuel
 * types, 4 parking places, 5 edits the car, 6 fetches car properties, and any other case uploads
 * the avatar. Fetch cases copy the result into a matching state and clear their in-progress flags,
 * while write cases call resetState on a response. Every error path logs, calls closeEvent.k with
 * the throwable and clears loadingFlag.
 */
package app.car.edit

import com.prirotor.app.entity.car.CarDetailModel
import com.prirotor.app.entity.car.CarPropertiesModel
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.fuel.FuelTypeModel
import com.prirotor.app.entity.place.PlaceModel
import app.car.lambdas.RestCallback
import app.logging.AppLogger
import app.observable.value

/** [caseId] selects which request of the view model this callback handles. */
class CarDetailRequestCallback(private val viewModel: CarDetailViewModel, private val caseId: Int) : RestCallback() {
    /**
     * Cached values go straight into the same states the network response later fills; cases 0, 5
     * and any other case ignore the cache. Unlike onResponse, a null cached value is stored as is,
     * and no in-progress flag is touched.
     */
    override fun onCacheResponse(response: Any?) {
        val renderer: Any? = response
        when (this.caseId) {
            1 -> {
                val carDetail = renderer as CarDetailModel?
                AppLogger.debug("Got car detail response from cache: " + carDetail)
                this.viewModel.carDetailState.set(carDetail)
                return
            }
            2 -> {
                val rendererx = renderer as List<*>?
                AppLogger.debug("Got cars response from cache: " + rendererx)
                // The cast to List<CarModel> is unchecked, so element types are not verified here;
                // a wrong element fails only when it is read.
                this.viewModel.optionsState.set(rendererx as List<CarModel>?)
                return
            }
            3 -> {
                val rendererx = renderer as List<*>?
                AppLogger.debug("Got fuel types response from cache: " + rendererx)
                this.viewModel.attachmentsState.set(rendererx as List<FuelTypeModel>?)
                return
            }
            4 -> {
                val rendererx = renderer as List<*>?
                AppLogger.debug("Got parking places response from cache: " + rendererx)
                this.viewModel.extrasState.set(rendererx as List<PlaceModel>?)
                return
            }
            6 -> {
                val carPropertiesModel = renderer as CarPropertiesModel?
                AppLogger.debug("Got car detail response from cache: " + carPropertiesModel)
                this.viewModel.carPropertiesState.set(carPropertiesModel)
                return
            }
            else -> return
        }
    }

    override fun onError(response: Throwable) {
        val throwable: Throwable = response
        // Case 0 and the default branch only log, call closeEvent.k and clear loadingFlag; fetch
        // cases also clear their own flags.
        when (this.caseId) {
            0 -> {
                AppLogger.error(throwable, "Failed to delete avatar")
                this.viewModel.closeEvent.k(throwable)
                this.viewModel.loadingFlag.set(false)
                return
            }
            1 -> {
                AppLogger.error(throwable, "Failed to get car detail")
                this.viewModel.closeEvent.k(throwable)
                this.viewModel.loadingFlag.set(false)
                // Each error branch clears the same in-progress flags as the matching success
                // branch, so success and failure end with the same request flags cleared.
                this.viewModel.photosLoadStarted.set(false)
                this.viewModel.photoFlag.set(false)
                return
            }
            2 -> {
                AppLogger.error(throwable, "Failed to get cars")
                this.viewModel.closeEvent.k(throwable)
                this.viewModel.loadingFlag.set(false)
                this.viewModel.carLoadStarted.set(false)
                this.viewModel.saveFlag.set(false)
                return
            }
            3 -> {
                AppLogger.error(throwable, "Failed to get fuel types")
                this.viewModel.closeEvent.k(throwable)
                this.viewModel.loadingFlag.set(false)
                this.viewModel.attachmentsLoadStarted.set(false)
                return
            }
            4 -> {
                AppLogger.error(throwable, "Failed to get parking places")
                this.viewModel.closeEvent.k(throwable)
                this.viewModel.loadingFlag.set(false)
                this.viewModel.propertiesLoadStarted.set(false)
                return
            }
            5 -> {
                AppLogger.error(throwable, "Failed to edit car")
                this.viewModel.closeEvent.k(throwable)
                // Besides the common steps, a failed edit also calls saveCar(false).
                this.viewModel.saveCar(false)
                this.viewModel.loadingFlag.set(false)
                return
            }
            6 -> {
                AppLogger.error(throwable, "Failed to get car detail")
                this.viewModel.closeEvent.k(throwable)
                this.viewModel.loadingFlag.set(false)
                this.viewModel.saveStarted.set(false)
                this.viewModel.propertiesFlag.set(false)
                return
            }
            else -> {
                AppLogger.error(throwable, "Failed to upload avatar")
                this.viewModel.closeEvent.k(throwable)
                this.viewModel.loadingFlag.set(false)
                return
            }
        }
    }

    /**
     * The status code is not checked. Retrofit's body() is null for an unsuccessful response, so
     * fetch cases then keep the old state but still clear their flags, while cases 0, 5 and the
     * default call resetState for any response that arrives.
     */
    override fun onResponse(response: retrofit2.Response<*>) {
        val apiResponse = response
        when (this.caseId) {
            0 -> {
                this.viewModel.resetState()
                return
            }
            1 -> {
                val carDetailModel = apiResponse.body() as CarDetailModel?
                if (carDetailModel != null) {
                    AppLogger.debug("Got car detail response from REST: " + carDetailModel)
                    this.viewModel.carDetailState.set(carDetailModel)
                }
                this.viewModel.photosLoadStarted.set(false)
                this.viewModel.photoFlag.set(false)
                return
            }
            2 -> {
                val carDetailModel2 = apiResponse.body() as List<*>?
                if (carDetailModel2 != null) {
                    AppLogger.debug("Got cars response from REST: " + carDetailModel2)
                    this.viewModel.optionsState.set(carDetailModel2 as List<CarModel>)
                }
                this.viewModel.carLoadStarted.set(false)
                this.viewModel.saveFlag.set(false)
                return
            }
            3 -> {
                val carDetailModel3 = apiResponse.body() as List<*>?
                if (carDetailModel3 != null) {
                    AppLogger.debug("Got fuel types response from REST: " + carDetailModel3)
                    this.viewModel.attachmentsState.set(carDetailModel3 as List<FuelTypeModel>)
                }
                this.viewModel.attachmentsLoadStarted.set(false)
                return
            }
            4 -> {
                val carDetailModel4 = apiResponse.body() as List<*>?
                if (carDetailModel4 != null) {
                    AppLogger.debug("Got parking places response from REST: " + carDetailModel4)
                    this.viewModel.extrasState.set(carDetailModel4 as List<PlaceModel>)
                }
                this.viewModel.propertiesLoadStarted.set(false)
                return
            }
            5 -> {
                this.viewModel.resetState()
                return
            }
            6 -> {
                val carDetailModel5 = apiResponse.body() as CarPropertiesModel?
                if (carDetailModel5 != null) {
                    AppLogger.debug("Got car detail response from REST: " + carDetailModel5)
                    this.viewModel.carPropertiesState.set(carDetailModel5)
                }
                this.viewModel.saveStarted.set(false)
                this.viewModel.propertiesFlag.set(false)
                return
            }
            else -> {
                this.viewModel.resetState()
                return
            }
        }
    }
}
