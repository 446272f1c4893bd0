/*
 * Logs the outcome of a REST call that updates a notification id or the version number. variant
 * picks the message: 0 to 2 select the three notification id kinds, and any other value selects
 * the version number. The same variant drives both paths, so one instance labels its error and its
 * success alike.
 */
package app.notifications

import app.logging.AppLogger
import app.car.model.EmptyResponse
import retrofit2.Response
import app.car.lambdas.RestCallback

class NotificationIdCallback(val variant: Int) : RestCallback() {
    override fun onError(error: Throwable) {
        when (variant) {
            0 -> AppLogger.instance.error(error, "Failed to update GMS notification id")
            1 -> AppLogger.instance.error(error, "Failed to update HMS notification id")
            2 -> AppLogger.instance.error(error, "Failed to update notification id")
            else -> AppLogger.instance.error(error, "Failed to update version number")
        }
    }

    override fun onResponse(response: Response<*>) {
        when (variant) {
            0 -> {
                // A null body, which Retrofit gives for unsuccessful responses, fails this cast to
                // non-null EmptyResponse with NullPointerException before anything is logged.
                val response = response.body() as EmptyResponse
                AppLogger.instance.debug("Got GMS notification id response from REST: $response")
            }

            1 -> {
                val response = response.body() as EmptyResponse
                AppLogger.instance.debug("Got HMS notification id response from REST: $response")
            }

            2 -> {
                val response = response.body() as EmptyResponse
                AppLogger.instance.debug("Got notification id response from REST: $response")
            }

            else -> {
                val response = response.body() as EmptyResponse
                AppLogger.instance.debug("Got update version number response from REST: $response")
            }
        }
    }
}
