/*
 * Routes the result of one REST request back into an InspectionViewModel, with requestType
 * choosing the request: 0 sets up the photo set, 1 loads defects, 2 loads requirements, 3 fetches
 * a new defect link, 4 sends the inspection, and any other value loads car details. The cache,
 * error and response entry points all switch on that same code, so a new request type needs a
 * branch in each of them. Responses store their body in the matching view-model field, and most
 * then clear the loading or uploading flag for that request. Errors log, call finishEvent with the
 * error and clear the same flags.
 */
package app.inspect

import api.ApiResponse
import com.prirotor.app.entity.car.CarPropertiesModel
import com.prirotor.app.entity.defect.DefectModel
import com.prirotor.app.entity.requirements.RequirementsModel
import links.DefectLinkResponse
import logging.Logger
import app.car.lambdas.RestCallback
import responses.EmptyResponse
import inspect.InspectionViewModel
import app.observable.value

/**
 * requestType is fixed at construction, so one instance serves a single kind of request; reusing
 * it for another request would send the result into the wrong fields.
 */
public class InspectionCallback(viewModel: InspectionViewModel, requestType: Int) :
    RestCallback() {
    private val requestType: Int

    private val viewModel: InspectionViewModel

    init {
        this.viewModel = viewModel
        this.requestType = requestType
    }

    /**
     * Only the car detail code 5 uses a cached value, and cache hits for every other code are
     * dropped; a null cached value is still written to car.
     */
    public override fun onCacheResponse(data: Any?) {
        when (this.requestType) {
            5 -> {
                val carProperties = data as CarPropertiesModel?
                Logger.instance.d("Got car detail response from cache: ${carProperties}")
                this.viewModel.car.setValue(carProperties)
            }
            else -> {
            }
        }
    }

    /**
     * Codes other than 0 to 4 fall into the else branch and are logged as car detail failures, so
     * code 5 and any unknown code are handled alike.
     */
    public override fun onError(error: Throwable) {
        when (this.requestType) {
            0 -> {
                Logger.instance.e(error, "Failed to init photos")
                this.viewModel.finishEvent.k(error)
                this.viewModel.isLoading.setValue(false)
            }
            // Clears isUploadingPhotos as well as isLoading, so the photo upload indicator does
            // not stay on after a failed defects fetch.
            1 -> {
                Logger.instance.e(error, "Failed to get defects")
                this.viewModel.finishEvent.k(error)
                this.viewModel.isLoading.setValue(false)
                this.viewModel.isUploadingPhotos.set(false)
            }
            2 -> {
                Logger.instance.e(error, "Failed to get requirements")
                this.viewModel.finishEvent.k(error)
                this.viewModel.isLoading.setValue(false)
                this.viewModel.isUploadingAgreements.set(false)
            }
            3 -> {
                Logger.instance.e(error, "Failed to get new defect link")
                this.viewModel.finishEvent.k(error)
                this.viewModel.isCarLoading.setValue(false)
            }
            4 -> {
                Logger.instance.e(error, "Failed to send inspection data")
                this.viewModel.finishEvent.k(error)
                this.viewModel.isLoading.setValue(false)
            }
            else -> {
                Logger.instance.e(error, "Failed to get car detail")
                this.viewModel.finishEvent.k(error)
                this.viewModel.isCarLoading.setValue(false)
            }
        }
    }

    public override fun onResponse(response: ApiResponse<*>) {
        when (this.requestType) {
            // Only the photoSetId write runs under stateLock; a null body leaves photoSetId
            // unchanged, and this branch clears no loading flag.
            0 -> synchronized(this.viewModel.stateLock) {
                val body = response.body as EmptyResponse?
                if (body != null) {
                    this.viewModel.photoSetId.setValue(body.value)
                }
            }
            1 -> {
                val defects = response.body as List<DefectModel>?
                if (defects != null) {
                    Logger.instance.d("Got defects response from REST: ${defects}")
                    this.viewModel.photoList.setValue(defects)
                }
                // Cleared even when the body is null, so the flag drops once any response arrives.
                this.viewModel.isUploadingPhotos.set(false)
            }
            2 -> {
                val requirements = response.body as RequirementsModel?
                if (requirements != null) {
                    Logger.instance.d("Got requirements response from REST: ${requirements}")
                    this.viewModel.requirements.setValue(requirements)
                }
                this.viewModel.isUploadingAgreements.set(false)
            }
            3 -> {
                // The link comes as the body's text (cars/{id}/damage/link), as the defects screen reads it.
                val link = (response.body as okhttp3.ResponseBody?)?.let { DefectLinkResponse(it.string()) }
                Logger.instance.d("Got new defect link response from REST: ${link}")
                // A null body still passes a null url on and clears isCarLoading.
                this.viewModel.openDefectLinkEvent.k(
                    if (link == null) null else link.url
                )
                this.viewModel.isCarLoading.setValue(false)
            }
            4 -> {
                val body = response.body as EmptyResponse?
                if (body != null) {
                    Logger.instance.d("Got inspection response from REST: ${body}")
                    // Both modes first call openCameraEvent; local mode then shows a snackbar and
                    // keeps the active car, while remote mode clears the active car and shows a
                    // dialog. A null body skips all of this.
                    if (this.viewModel.isLocalMode.value) {
                        this.viewModel.openCameraEvent.k(null)
                        this.viewModel.showSnackbarEvent.k(null)
                    } else {
                        this.viewModel.openCameraEvent.k(null)
                        this.viewModel.settingsProvider.setActiveCar(null)
                        this.viewModel.showDialogEvent.k(null)
                    }
                }
            }
            else -> {
                // Also reached for any unknown requestType; isCarLoading is cleared even when the
                // body is null.
                val carProperties = response.body as CarPropertiesModel?
                if (carProperties != null) {
                    Logger.instance.d("Got car detail response from REST: ${carProperties}")
                    this.viewModel.car.setValue(carProperties)
                }
                this.viewModel.isCarLoading.setValue(false)
            }
        }
    }
}
