/*
 * Handles REST responses in the login chain, with the branch chosen by the integer kind. Kind 0
 * checks device authorization and passes the device GUID on to a settings fetch. Kind 1 stores
 * extended info and requests identity info from its SSO root. Any other kind checks the identity
 * info and posts it as an identity event. Kind 1 always goes on to kind 2, using a null root when
 * the SSO root is missing or the request failed. Kinds 0 and 2 clear the loading flag on every
 * path except kind 0's success.
 */
package app.login.auth

import app.car.lambdas.RestCallback
import app.puk.callbacks.ResponseHandler
import retrofit2.Response
import app.car.model.EmptyResponse
import app.errors.ApiException
import app.errors.ConfirmationPendingException
import app.errors.ConfirmationRequiredException
import app.logging.AppLogger
import app.observable.value
import com.prirotor.app.entity.identity.IdentityInfoModel
import com.prirotor.app.entity.info.ExtendedInfoModel

class LoginCallback(private val viewModel: LoginViewModel, private val kind: Int) : RestCallback() {

    override fun onResponse(response: Response<*>) {
        when (kind) {
            0 -> { // Authorize
                // A null body and a missing or blank GUID take the same error path; for example, a
                // GUID of "  " fails isNotBlank.
                val authorization = response.body() as EmptyResponse?
                AppLogger.debug("Got authorize mobile response from REST: $authorization")
                // A missing or blank device GUID ends here with an error event. Settings are not
                // fetched and the loading state is cleared.
                val mobileDeviceGuid = authorization?.mobileDeviceGuid?.takeIf { it.isNotBlank() } ?: run {
                    viewModel.errorEvent.call(ApiException("Authorize response has no mobile device GUID"))
                    viewModel.loadingState.value = false
                    return
                }
                // The GUID goes to the settings handler, and loading stays true on this path.
                viewModel.repository.fetchSettings(ResponseHandler(5, viewModel, mobileDeviceGuid))
            }

            1 -> { // Extended info
                val extendedInfo = response.body() as ExtendedInfoModel?
                viewModel.extendedInfoState.value = extendedInfo
                // A null extended info also gives a null root; the value was stored first, even
                // when null, so the identity step later reads the latest one.
                val ssoRoot = extendedInfo?.auth?.getSanitizedSsoRoot()
                if (ssoRoot == null) {
                    AppLogger.debug("Extended info ($extendedInfo) has empty SSO root, falling back to BuildConfig")
                    val repo = viewModel.repository
                    // The two branches differ only in the root passed, and in both the next
                    // response is handled by kind 2.
                    repo.fetchByToken(null, LoginCallback(viewModel, 2))
                } else {
                    AppLogger.debug("Got extended info from REST: $extendedInfo (ssoRoot is $ssoRoot)")
                    val repo = viewModel.repository
                    repo.fetchByToken(ssoRoot, LoginCallback(viewModel, 2))
                }
            }

            else -> { // Identity info
                val identity = response.body() as IdentityInfoModel?
                val authEndpoint = identity?.authorizationEndpoint
                // The endpoint is required because LoginAuthObserver builds the authorization URL
                // from it.
                if (identity == null || authEndpoint == null) {
                    viewModel.errorEvent.call(ApiException("Identity info response has no authorization endpoint"))
                    viewModel.loadingState.value = false
                } else {
                    AppLogger.debug("Got identity info from REST: $identity")
                    // The identity event is sent before loading clears, and LoginAuthObserver
                    // opens the browser in response to it.
                    viewModel.identityEvent.call(identity)
                    viewModel.loadingState.value = false
                }
            }
        }
    }

    override fun onError(e: Throwable) {
        when (kind) {
            0 -> {
                AppLogger.error(e, "Failed to authorize mobile")
                // Confirmation errors keep the authorization set by submitLogin; every other
                // failure resets it to null.
                if (e !is ConfirmationRequiredException && e !is ConfirmationPendingException) {
                    viewModel.authorizationProvider.setCurrentAuthorization(null, false)
                }
                // LoginAuthObserver's error branch sends both confirmation types to the
                // confirmation screen.
                viewModel.errorEvent.call(e)
                viewModel.loadingState.value = false
            }
            1 -> {
                AppLogger.error(e, "Failed to get extended info, falling back to BuildConfig")
                // This failure is not shown to the user: it falls back to the same null-root
                // identity fetch as a missing SSO root, extendedInfoState is left as it was, and
                // loading stays set until kind 2 finishes.
                viewModel.repository.fetchByToken(null, LoginCallback(viewModel, 2))
            }
            else -> {
                AppLogger.error(e, "Failed to get identity info")
                viewModel.errorEvent.call(e)
                viewModel.loadingState.value = false
            }
        }
    }
}
