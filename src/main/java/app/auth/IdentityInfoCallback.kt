/*
 * Handles the identity info step of an identity-login token refresh. The token endpoint named in
 * the response is used to request a new token with the refresh token and install id. Each failure
 * is reported to all of the provider's waiting tasks.
 */
package app.auth

import app.car.lambdas.RemoteRepository
import app.car.lambdas.RestCallback
import app.errors.ApiException
import app.logging.AppLogger
import app.puk.callbacks.ResponseHandler
import retrofit2.Response
import com.prirotor.app.entity.identity.IdentityInfoModel
import com.prirotor.app.entity.info.ExtendedInfoModel

class IdentityInfoCallback(
    private val repository: RemoteRepository,
    private val refreshToken: String,
    private val authorizationProvider: AuthorizationProvider,
    private val extendedInfo: ExtendedInfoModel?,
) : RestCallback() {
    override fun onError(e: Throwable) {
        AppLogger.logger.error(e, "Failed to get identity info")
        AuthorizationProvider.notifyRefreshFailed(authorizationProvider, e)
    }

    override fun onResponse(response: Response<*>) {
        // A null body, or a body without tokenEndpoint, takes the ApiException branch below.
        val identityInfo = response.body() as IdentityInfoModel?
        identityInfo?.tokenEndpoint?.let {
            AppLogger.logger.debug("Got identity info from REST: $identityInfo")

            // The extended info from the earlier lookup travels on to ResponseHandler kind 2.
            repository.fetchAuthToken(
                it,
                refreshToken,
                authorizationProvider.settingsProvider.getInstallId(),
                true,
                ResponseHandler(2, authorizationProvider, extendedInfo),
            )
        } ?: run {
            val e = ApiException("Identity info response has no token endpoint")
            AppLogger.logger.error(e, "Failed to refresh token")
            AuthorizationProvider.notifyRefreshFailed(authorizationProvider, e)
        }
    }
}
