/*
 * Ends a revocation or logout request: on success or error, every branch clears the current
 * authorization without notification and calls onDone, and comparisonValue changes only the log
 * message.
 */
package app.auth

import app.car.lambdas.RestCallback
import app.logging.AppLogger
import retrofit2.Response

class TokenRevokeCallback(
	val owner: AuthorizationProvider,
	val onDone: (() -> Unit)?,
	val comparisonValue: Int
) : RestCallback() {

	override fun onError(e: Throwable) {
		when (comparisonValue) {
			0 -> {
				AppLogger.logger.error(e, "Failed to log out of Corvane API")
				owner.setCurrentAuthorization(null, false)
				onDone?.invoke()
			}

			else -> {
				AppLogger.logger.error(e, "Failed to revoke token (onRestError)")
				owner.setCurrentAuthorization(null, false)
				onDone?.invoke()
			}
		}
	}

	/**
	 * The response status and body are not inspected, so any reply counts as success.
	 */
	override fun onResponse(response: Response<*>) {
		when (comparisonValue) {
			0 -> {
				owner.setCurrentAuthorization(null, false)
				onDone?.invoke()
			}

			else -> {
				AppLogger.logger.debug("Token revoked")
				owner.setCurrentAuthorization(null, false)
				onDone?.invoke()
			}
		}
	}
}
