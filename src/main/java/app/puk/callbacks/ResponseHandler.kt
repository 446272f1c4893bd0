/*
 * Routes the REST outcomes of several screens through one RestCallback. The constructor's kind
 * picks the branch, and target and payload are cast to the types that branch expects. Kind 0 and
 * the else branch handle a current-user lookup for AuthViewModel and LoginViewModel, kind 1
 * handles car capabilities for ReservationsViewModel, kind 2 an identity-token refresh on
 * AuthorizationProvider, kind 3 a command result for a CommandSender callback, and kind 4 a photo
 * upload for InspectionViewModel. onError and onResponse share the same numbering, so a handler
 * must be built with objects of its kind's types or the casts throw ClassCastException.
 */
package app.puk.callbacks

import app.errors.ApiException
import retrofit2.HttpException
import retrofit2.Response
import app.auth.AuthorizationProvider
import app.auth.CommandResult
import app.auth.CommandSender
import app.car.lambdas.RestCallback
import app.car.capabilities.CarCapabilities
import app.car.model.EmptyResponse
import inspect.InspectionViewModel
import app.logging.AppLogger
import app.login.auth.LoginViewModel
import app.ui.edit.PhotoItem
import app.reservations.viewmodel.ReservationsViewModel
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.identity.IdentityTokenResponseModel
import com.prirotor.app.entity.info.ExtendedInfoModel
import com.prirotor.app.entity.login.LoginDataModel
import com.prirotor.app.entity.photo.PhotoView.PhotoStatus
import com.prirotor.app.entity.user.UserModel

// One REST callback shared by several screens; `kind` selects which screen's handling runs.
class ResponseHandler(
    private val kind: Int,
    private val target: Any?,
    private val payload: Any?,
) : RestCallback() {

    override fun onError(error: Throwable) {
        when (kind) {
            0 -> {
                AppLogger.logError(error, "Failed to get current user")
                val viewModel = target as AuthViewModel
                // A null authorization is stored, with false as the second argument, before the
                // error is reported.
                viewModel.authorizationProvider.setCurrentAuthorization(null, false)
                viewModel.errorEvent.call(error)
                // Loading is lowered last, after listeners have received the error event.
                viewModel.loadingState.set(false)
            }
            1 -> {
                AppLogger.logError(error, "Failed to get car capabilities")
                val viewModel = target as ReservationsViewModel
                // On failure the car is still picked, with null capabilities in place of fetched
                // ones.
                viewModel.pickCar2(payload as CarModel, null)
                viewModel.loading.set(false)
            }
            2 -> {
                AppLogger.logError(error, "Failed to refresh identity token (onRestError)")
                val provider = target as AuthorizationProvider
                provider.notifyRefreshFailed(error)
                // Only an HTTP 4xx status clears user data. For example, 401 clears it, while 500
                // or an IOException that is not an HttpException only notifies the failure.
                if (error is HttpException) {
                    val status = error.code()
                    if (status in 400..499) {
                        provider.clearUserData2(null)
                    }
                }
            }
            3 -> {
                AppLogger.logError(error, "Failed to send command")
                // The target is the caller's result callback and may be null. It is told FAILURE
                // first, then removed from the callbacks list of the sender held in payload.
                val callback = target as ((CommandResult, Throwable?) -> Unit)?
                callback?.invoke(CommandResult.FAILURE, error)
                (payload as CommandSender).callbacks.remove(callback)
            }
            4 -> {
                AppLogger.logError(error, "Failed to upload photo")
                val item = target as PhotoItem
                // The item is marked ERROR before the gallery event and the button update, so both
                // see the new status.
                item.status.set(PhotoStatus.ERROR)
                val viewModel = payload as InspectionViewModel
                viewModel.openGalleryEvent.call(item)
                viewModel.updateButtons()
                viewModel.finishEvent.call(error)
                viewModel.isLoading.set(false)
            }
            else -> {
                AppLogger.logError(error, "Failed to get current user")
                val viewModel = target as LoginViewModel
                viewModel.authorizationProvider.setCurrentAuthorization(null, false)
                viewModel.errorEvent.call(error)
                viewModel.loadingState.set(false)
            }
        }
    }

    override fun onResponse(response: Response<*>) {
        when (kind) {
            0 -> {
                val user = response.body() as UserModel?
                AppLogger.logInfo("Got current user response from REST: $user")
                val viewModel = target as AuthViewModel
                // A null user, a null id or a blank id such as " " all count as no user.
                val userId = user?.userId?.takeIf { it.isNotBlank() }
                if (userId != null) {
                    val authorizationProvider = viewModel.authorizationProvider
                    // The id is merged into the existing authorization as userGuid; if there is no
                    // current authorization, null is stored. Here the flag is true, unlike the
                    // false used on the error path.
                    authorizationProvider.setCurrentAuthorization(
                        authorizationProvider.currentAuthorization?.updateWith(
                            LoginDataModel(userGuid = userId),
                        ),
                        true,
                    )
                    // The payload is the device string this handler was built with, stored
                    // alongside the user id.
                    viewModel.settingsProvider.setMobileDeviceGuid(userId, payload as String)
                } else {
                    // Loading is lowered only when no id came back; with an id it stays on.
                    viewModel.loadingState.set(false)
                }
                // This fires whether or not an id was found, and it carries no data.
                viewModel.userEvent.call(null)
            }
            1 -> {
                val capabilities = response.body() as CarCapabilities?
                AppLogger.logInfo("Got car capabilities response from REST: $capabilities")
                val viewModel = target as ReservationsViewModel
                // A null body passes null capabilities, the same as the error path.
                viewModel.pickCar2(payload as CarModel, capabilities)
                viewModel.loading.set(false)
            }
            2 -> {
                val provider = target as AuthorizationProvider
                // The refreshing flag is cleared before the body is checked, so it resets after
                // both full and empty responses.
                provider.refreshing.set(false)
                val tokenData = response.body() as IdentityTokenResponseModel?
                val callbacks = provider.pendingRefreshCallbacks
                // refreshed is Unit when tokenData is non-null and null only when the body was
                // empty, and that choice selects the failure loop below.
                val refreshed = tokenData?.let { data ->
                    AppLogger.logInfo("Token refreshed")
                    // The payload supplies the refresh-token lifetime; a null payload passes a
                    // null lifetime to toLoginDataModel.
                    val token = payload as ExtendedInfoModel?
                    val updated = provider.currentAuthorization?.updateWith(
                        data.toLoginDataModel(token?.auth?.refreshTokenLifetime),
                    )
                    provider.setCurrentAuthorization(updated, true)
                    // The loop walks from the last index down so that removeAt never shifts
                    // entries not yet visited. With three callbacks, indices 2, 1 and 0 are each
                    // called and then removed, leaving the list empty.
                    for (index in callbacks.indices.reversed()) {
                        val pending = callbacks[index]
                        pending.onResult(null, true)
                        callbacks.removeAt(index)
                    }
                }
                if (refreshed == null) {
                    AppLogger.logWarning("Failed to refresh identity token (empty tokenData)")
                    for (index in callbacks.indices.reversed()) {
                        val pending = callbacks[index]
                        // Each waiting caller gets an ApiException and false. User data is cleared
                        // once, after the loop.
                        pending.onResult(
                            ApiException("Refresh identity token response has no body"),
                            false,
                        )
                        callbacks.removeAt(index)
                    }
                    provider.clearUserData2(null)
                }
            }
            3 -> {
                val result = response.body() as EmptyResponse?
                if (result != null) {
                    // This is reached only with a non-null body. A null body reports nothing and
                    // leaves the callback in the sender's list.
                    AppLogger.logInfo("Got command response from REST: $result")
                    val callback = target as ((CommandResult, Throwable?) -> Unit)?
                    callback?.invoke(CommandResult.SUCCESS, null)
                    (payload as CommandSender).callbacks.remove(callback)
                }
            }
            4 -> {
                val item = target as PhotoItem
                item.status.set(PhotoStatus.UPLOADED)
                val viewModel = payload as InspectionViewModel
                // Statuses are synced before the gallery event and the button update, which then
                // see UPLOADED.
                viewModel.syncPhotoStatuses(false)
                viewModel.openGalleryEvent.call(item)
                viewModel.updateButtons()
                // Suppose two photos were UPLOADING and one finishes: loading stays on until the
                // other leaves that status.
                if (!viewModel.anyStatusIn(listOf(PhotoStatus.UPLOADING))) {
                    viewModel.isLoading.set(false)
                }
            }
            else -> {
                // This mirrors kind 0 for LoginViewModel but ends with navigationEvent instead of
                // userEvent.
                val user = response.body() as UserModel?
                AppLogger.logInfo("Got current user response from REST: $user")
                val viewModel = target as LoginViewModel
                val userId = user?.userId?.takeIf { it.isNotBlank() }
                if (userId != null) {
                    val provider = viewModel.authorizationProvider
                    provider.setCurrentAuthorization(
                        provider.currentAuthorization?.updateWith(
                            LoginDataModel(userGuid = userId),
                        ),
                        true,
                    )
                    viewModel.settingsProvider.setMobileDeviceGuid(userId, payload as String)
                } else {
                    viewModel.loadingState.set(false)
                }
                viewModel.navigationEvent.call(null)
            }
        }
    }
}
