/*
 * Turns REST and cache results into state updates on one target, with kind choosing both the
 * target type and the handling. Kind 0 is a token fetch for MainActivity, 1 a token refresh for
 * AuthorizationProvider, 2 a cars list for CarsViewModel, and any other kind guide links for
 * HelpViewModel. The activity's pendingCallback is cleared after every token answer, so it sees
 * one result.
 */
package app.callbacks2

import retrofit2.Response
import app.auth.AuthorizationProvider
import app.car.lambdas.RestCallback
import app.help.HelpViewModel
import cars.CarsViewModel
import com.prirotor.app.app.MainActivity
import com.prirotor.app.entity.identity.IdentityTokenResponseModel
import com.prirotor.app.entity.login.LoginResponseModel
import com.prirotor.app.entity.menu.MenuLinkModel
import retrofit2.HttpException
import app.errors.ApiException
import app.logging.AppLogger
import app.observable.value

/**
 * kind fixes what target must be: 0 MainActivity, 1 AuthorizationProvider, 2 CarsViewModel,
 * and anything else HelpViewModel. A mismatch fails the cast.
 */
class ApiResponseCallback(
    private val target: Any,
    private val kind: Int
) : RestCallback() {

    override fun onCacheResponse(value: Any?) {
        // Only the cars request reads from cache; other kinds ignore cached values.
        if (kind != 2) return

        val cars = value as List<*>?
        AppLogger.logger.debug("Got cars response from cache: $cars")
        (target as CarsViewModel).cars.setValue(cars)
    }

    override fun onError(e: Throwable) {
        when (kind) {
            0 -> {
                AppLogger.logger.error(e, "Failed to get token")
                val activity = target as MainActivity
                val callback = activity.pendingCallback
                // The waiting caller gets null first, and only then does the activity handle the
                // error.
                callback?.invoke(null)
                activity.pendingCallback = null
                activity.handleError(e)
            }
            1 -> {
                AppLogger.logger.error(e, "Failed to refresh token (onRestError)")
                val provider = target as AuthorizationProvider
                AuthorizationProvider.notifyRefreshFailed(provider, e)
                val httpError = e as? HttpException
                if (httpError != null) {
                    val code = httpError.code()
                    // A client error such as 401 means the refresh token was rejected, so user
                    // data is cleared; a 5xx or non-HTTP failure leaves the session in place.
                    if (400 <= code && code < 500) {
                        provider.clearUserData2(null)
                        return
                    }
                }
            }
            2 -> {
                AppLogger.logger.error(e, "Failed to get cars")
                val model = target as CarsViewModel
                model.errorEvent.post(e)
                model.loadingState.setValue(false)
                return
            }
            else -> {
                AppLogger.logger.error(e, "Failed to get guide links")
                val viewModel = target as HelpViewModel
                // A failure replaces any earlier links with an empty list, then posts the error
                // and stops loading.
                val errorEvent = viewModel.menuLinksState
                val emptyList = emptyList<MenuLinkModel>()
                errorEvent.value = emptyList
                viewModel.errorEvent.post(e)
                viewModel.loadingState.value = false
            }
        }
    }

    override fun onResponse(response: Response<*>) {
        when (kind) {
            0 -> {
                val body = response.body() as IdentityTokenResponseModel?
                val id = body?.let { tokenResponse ->
                    val token = (target as MainActivity).extendedInfo
                    val expiresIn = token?.auth?.refreshTokenLifetime
                    tokenResponse.toLoginDataModel(expiresIn)
                }

                if (id != null) {
                    AppLogger.logger.debug("Got token data from REST")
                    val callback = (target as MainActivity).pendingCallback
                    callback?.invoke(id)
                    (target as MainActivity).pendingCallback = null
                    return
                }

                (target as MainActivity).handleError(ApiException("Token response has no body"))
                val callback = (target as MainActivity).pendingCallback
                callback?.invoke(null)
                (target as MainActivity).pendingCallback = null
            }
            1 -> {
                val provider = target as AuthorizationProvider
                // Resetting refreshing first means callbacks see no refresh in progress.
                provider.refreshing.set(false)
                val loginBody = response.body() as LoginResponseModel?
                val tokenData = loginBody?.tokenData
                val callbacks = provider.pendingRefreshCallbacks
                if (tokenData != null) {
                    AppLogger.logger.debug("Token refreshed")
                    val currentAuthorization = provider.currentAuthorization
                    // The current authorization is merged with the new token data; if there is no
                    // current authorization, null is stored.
                    provider.setCurrentAuthorization(currentAuthorization?.updateWith(tokenData), true)

                    // Callbacks are drained from last to first and removed, so each gets one
                    // result and the queue ends empty.
                    for (index in callbacks.size - 1 downTo 0) {
                        callbacks[index].onResult(null, true)
                        callbacks.removeAt(index)
                    }
                } else {
                    AppLogger.logger.warn("Failed to refresh token (empty tokenData)")
                    for (index in callbacks.size - 1 downTo 0) {
                        callbacks[index].onResult(
                            ApiException("Refresh token response has no body"), false)
                        callbacks.removeAt(index)
                    }
                    // User data is cleared only after every waiting callback has been told of the
                    // failure.
                    provider.clearUserData2(null)
                }
            }
            2 -> {
                val cars = response.body() as List<*>?
                if (cars != null) {
                    AppLogger.logger.debug("Got cars response from REST: $cars")
                    (target as CarsViewModel).cars.setValue(cars)
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val value = response.body() as List<MenuLinkModel>?
                val viewModel = target as HelpViewModel
                // A null body becomes an empty list, so observers always receive a list.
                viewModel.menuLinksState.value = value ?: emptyList()
                viewModel.loadingState.value = false
            }
        }
    }
}
