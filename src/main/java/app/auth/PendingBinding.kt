/*
 * target, value and context are untyped and cast according to kind. For kind 0 they are a
 * RemoteRepository, the refresh token and the AuthorizationProvider. For other kinds they are a
 * CarsViewModel, a CarView and an Event<CarView>. A cast to the wrong type throws
 * ClassCastException.
 */
package app.auth

import app.car.capabilities.CarCapabilities
import cars.CarsViewModel
import app.car.db.CarView
import app.car.lambdas.RemoteRepository
import app.car.lambdas.RestCallback
import app.ui.event.Event
import app.logging.AppLogger
import retrofit2.Response
import com.prirotor.app.entity.info.ExtendedInfoModel

// kind 0: extended info lookup before an identity token refresh; any other kind: car capabilities
class PendingBinding(
    private val target: Any,
    private val value: Any,
    private val context: Any,
    private val kind: Int,
) : RestCallback() {
    override fun onError(e: Throwable) {
        when (kind) {
            0 -> {
                AppLogger.logger.error(e, "Failed to get extended info")
                // Fails every queued refresh task, so no token request is made.
                AuthorizationProvider.notifyRefreshFailed(context as AuthorizationProvider, e)
            }
            else -> {
                // Errors make the same handleCarAction call as a response with null capabilities.
                AppLogger.logger.error(e, "Failed to get car capabilities")
                (target as CarsViewModel).handleCarAction(
                    value as CarView,
                    null,
                    context as Event<CarView>
                )
                // loading is cleared only after handleCarAction returns, on both paths.
                target.loading.set(false)
            }
        }
    }

    override fun onResponse(response: Response<*>) {
        when (kind) {
            0 -> {
                // The extended info is forwarded into IdentityInfoCallback so that it reaches the
                // final token handler.
                val extendedInfo = response.body() as ExtendedInfoModel?
                val ssoRoot = extendedInfo?.auth?.getSanitizedSsoRoot()
                // A null SSO root, whether from the body, its auth part or sanitizing, is passed
                // to fetchByToken unchanged; only the log line differs.
                ssoRoot?.let {
                    AppLogger.logger.debug("Got extended info from REST: $extendedInfo (ssoRoot is $it)")
                } ?: run {
                    AppLogger.logger.debug("Extended info ($extendedInfo) has empty SSO root, falling back to BuildConfig")
                }

                (target as RemoteRepository).fetchByToken(
                    ssoRoot,
                    IdentityInfoCallback(
                        repository = target,
                        refreshToken = value as String,
                        authorizationProvider = context as AuthorizationProvider,
                        extendedInfo = extendedInfo,
                    )
                )
            }
            else -> {
                (response.body() as CarCapabilities?).also {
                    // A null body reaches handleCarAction as null capabilities, just like the
                    // error path.
                    AppLogger.logger.debug("Got car capabilities response from REST: $it")
                }.apply {
                    (target as CarsViewModel).handleCarAction(value as CarView, this, context as Event<CarView>)
                    target.loading.set(false)
                }
            }
        }
    }
}
