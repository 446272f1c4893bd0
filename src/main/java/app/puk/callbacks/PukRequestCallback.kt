/*
 * Handles the results of two REST requests for the view model, chosen by kind. On success, kind 0
 * fetches settings using the returned device id, or clears loading when no usable id arrives. On
 * failure, it clears the email text, schedules a delayed flag set, publishes the error and clears
 * loading. Other kinds log the response and emit a null refresh, or on failure publish the error
 * and clear loading.
 */
package app.puk.callbacks

import app.observable.value
import android.os.Handler
import android.os.Looper
import app.logging.AppLogger
import app.car.model.EmptyResponse
import app.car.lambdas.RestCallback
import retrofit2.Response

class PukRequestCallback(
    private val viewModel: AuthViewModel,
    private val kind: Int,
) : RestCallback() {
    override fun onError(throwable: Throwable) {
        when (kind) {
            0 -> {
                AppLogger.error(throwable, "Failed to authorize mobile")
                viewModel.emailText.value = null
                // Posted to the main looper to run 50 ms later, so the pending-callbacks flag is
                // set after the current main-thread work finishes.
                Handler(Looper.getMainLooper()).postDelayed(EnableFlagRunnable(viewModel, 1), 50L)
                viewModel.errorEvent.value = throwable
                viewModel.loadingState.value = false
            }
            else -> {
                AppLogger.error(throwable, "Failed to generate puk sms")
                viewModel.errorEvent.value = throwable
                viewModel.loadingState.value = false
            }
        }
    }

    override fun onResponse(apiResponse: Response<*>) {
        when (kind) {
            0 -> {
                val response = apiResponse.body() as EmptyResponse?
                AppLogger.debug("Got authorize mobile response from REST: $response")
                // A null body or a blank device id runs no handler and clears the loading
                // state.
                if (response != null) {
                    response.mobileDeviceGuid?.takeIf { it.isNotBlank() }?.let { token ->
                        viewModel.repository.fetchSettings(ResponseHandler(0, viewModel, token))
                        // Returning here skips the loading clear below, so loadingState stays as
                        // it is while settings are fetched.
                        return
                    }
                }
                viewModel.loadingState.value = false
                return
            }
            else -> {
                val response = apiResponse.body() as EmptyResponse?
                AppLogger.debug("Got puk sms response from REST: $response")
                // The body is only logged; the one effect is posting null to refreshing.
                viewModel.refreshing.postValue(null)
            }
        }
    }
}
