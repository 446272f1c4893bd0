/*
 * Chains the REST steps of a logout. A callback built with the secondary constructor handles
 * removal of the notification id, and whatever the outcome it hands over to
 * owner.refreshIdentityInfo. Step 1 takes the extended info and fetches identity info with a step
 * 0 callback. Step 0 uses the revocation endpoint from that info to revoke the refresh token
 * through a TokenRevokeCallback. Any failure in step 0 or 1 clears the authorization without
 * notifying and calls onDone.
 */
package app.auth

import app.car.lambdas.RemoteRepository
import app.car.lambdas.RestCallback
import app.logging.AppLogger
import app.errors.ApiException
import retrofit2.Response
import com.prirotor.app.entity.identity.IdentityInfoModel
import com.prirotor.app.entity.info.ExtendedInfoModel

// comparisonValue selects the step: 0 identity info, 1 extended info, otherwise notification id removal
class RevokeStepCallback(
	val service: RemoteRepository,
	val owner: AuthorizationProvider,
	val onDone: (() -> Unit)?,
	val comparisonValue: Int
) : RestCallback() {

	/**
	 * The parameter order differs from the primary constructor, and comparisonValue 2 falls into
	 * the else branches.
	 */
	constructor(owner: AuthorizationProvider, service: RemoteRepository, onDone: (() -> Unit)?) :
		this(service, owner, onDone, 2)

	override fun onError(e: Throwable) {
		when (comparisonValue) {
			0 -> {
				AppLogger.logger.error(e, "Failed to get identity info")
				owner.setCurrentAuthorization(null, false)
				onDone?.invoke()
			}

			1 -> {
				AppLogger.logger.error(e, "Failed to get extended info")
				owner.setCurrentAuthorization(null, false)
				onDone?.invoke()
			}

			else -> {
				AppLogger.logger.error(e, "Failed to delete notification id")
				// A failure to delete the notification id does not stop the sequence.
				owner.refreshIdentityInfo(service, onDone)
			}
		}
	}

	override fun onResponse(response: Response<*>) {
		when (comparisonValue) {
			0 -> {
				val identityInfo = response.body() as IdentityInfoModel?
				val revocationUrl = identityInfo?.revocationEndpoint
				if (revocationUrl != null) {
					AppLogger.logger.debug("Got identity info from REST: $identityInfo")
					// refreshToken may be null here when no authorization is held.
					service.revokeToken(
						revocationUrl,
						owner.currentAuthorization?.refreshToken,
						TokenRevokeCallback(owner, onDone, 1)
					)
				} else {
					val ex = ApiException("Identity info response has no revocation endpoint")
					AppLogger.logger.error(ex, "Failed to revoke token")
					owner.setCurrentAuthorization(null, false)
					onDone?.invoke()
				}
			}

			1 -> {
				val extendedInfo = response.body() as ExtendedInfoModel?
				val ssoRoot = extendedInfo?.auth?.getSanitizedSsoRoot()
				if (ssoRoot != null) {
					AppLogger.logger.debug("Got extended info from REST: $extendedInfo (ssoRoot is $ssoRoot)")
				} else {
					AppLogger.logger.debug("Extended info ($extendedInfo) has empty SSO root, falling back to BuildConfig")
				}
				// ssoRoot is passed even when it is null.
				service.fetchByToken(ssoRoot, RevokeStepCallback(service, owner, onDone, 0))
			}

			else -> {
				owner.refreshIdentityInfo(service, onDone)
			}
		}
	}
}
