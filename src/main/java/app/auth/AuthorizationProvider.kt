/*
 * Keeps the signed-in LoginDataModel and runs token refresh for it. requestTokenRefresh lets only
 * one refresh run at a time. While refreshing is set, later RequestTask2 callers wait in
 * pendingRefreshCallbacks. refreshTokenNow adds the starting task to that list too, so one
 * notifyRefreshFailed answers every waiter. Identity logins reach the token request through
 * PendingBinding and IdentityInfoCallback; other logins ask the repository for a token directly.
 * setCurrentAuthorization is the only place that assigns currentAuthorization, and it passes each
 * change on to settings, the shared header, the login table and the callback lists.
 */
package app.auth

import android.content.Context
import app.bluetooth.service.BluetoothScanController
import app.callbacks2.ApiResponseCallback
import app.car.lambdas.RemoteRepository
import app.car.lambdas.RequestTask2
import errors.RefreshTokenException
import app.logging.AppLogger
import androidx.databinding.ObservableBoolean
import app.observable.value
import com.prirotor.app.entity.login.LoginDataModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AuthorizationProvider(
    context: Context,
    val settingsProvider: AppSettings,
    val bluetoothProvider: BluetoothScanController,
    val favoritesProvider: FavoriteCache,
) {
    /**
     * Stays null until set from outside; while it is null, refreshTokenNow fails all waiters and
     * clearUserData2 skips the server logout.
     */
    var repository: RemoteRepository? = null

    var currentAuthorization: LoginDataModel? = null
        private set

    /**
     * Entries may be null and are skipped; after each real change, one list or the other runs on
     * the main thread, success when the new login is non-null.
     */
    val successCallbacks = arrayListOf<(() -> Unit)?>()
    val failureCallbacks = arrayListOf<(() -> Unit)?>()

    /**
     * Set by clearUserData2 and reset whenever setCurrentAuthorization receives null.
     */
    val clearingUserData = ObservableBoolean(false)

    /**
     * Gate for requestTokenRefresh: set at the start of a refresh, cleared by notifyRefreshFailed.
     */
    val refreshing = ObservableBoolean(false)
    val pendingRefreshCallbacks = arrayListOf<RequestTask2>()

    /** The settings under the name the REST executor reads them by. */
    val settings: AppSettings get() = settingsProvider

    fun notifyRefreshFailed(error: Throwable) = notifyRefreshFailed(this, error)

    fun refreshIdentityInfo(repository: RemoteRepository, callback: (() -> Unit)?) = refreshIdentityInfo(this, repository, callback)

    init {
        AppLogger.logger.debug("New AuthorizationProvider created")
    }

    companion object {
        /**
         * Shared by every instance and rebuilt from the access token on each authorization change.
         */
        var authorizationHeader: String? = null

        /**
         * Clears refreshing before notifying, so the next requestTokenRefresh starts a new attempt
         * instead of queueing; walking indices from the end keeps removeAt from shifting an entry
         * not yet visited.
         */
        fun notifyRefreshFailed(provider: AuthorizationProvider, error: Throwable) {
            provider.refreshing.set(false)
            val callbacks = provider.pendingRefreshCallbacks
            // Newest first; each waiting task is dropped once notified
            for (index in callbacks.size - 1 downTo 0) {
                callbacks[index].onResult(error, false)
                callbacks.removeAt(index)
            }
        }

        /**
         * Identity logins go to syncPendingData with a RevokeStepCallback, others to
         * revokeAllTokens with a TokenRevokeCallback; callback is handed on in both cases.
         */
        fun refreshIdentityInfo(
            provider: AuthorizationProvider,
            repository: RemoteRepository,
            callback: (() -> Unit)?
        ) {
            if (provider.currentAuthorization?.identityLogin == true) {
                repository.syncPendingData(RevokeStepCallback(repository, provider, callback, 1))
            } else {
                repository.revokeAllTokens(TokenRevokeCallback(provider, callback, 0))
            }
        }
    }

    fun requestTokenRefresh(
        task: RequestTask2
    ) {
        if (refreshing.value) {
            pendingRefreshCallbacks.add(task)
            return
        }

        // Set before the asynchronous fetch below, so callers arriving while the stored login
        // loads also queue.
        refreshing.set(true)

        if (currentAuthorization?.refreshToken != null) {
            AppLogger.logger.debug("Gonna refresh token with existing currentAuthorization")
            refreshTokenNow(task)
        } else {
            AppLogger.logger.debug("Gonna refresh token with freshly fetched currentAuthorization")
            fetchCurrentAuthorization2 {
                refreshTokenNow(task)
            }
        }
    }

    fun refreshTokenNow(
        task: RequestTask2?
    ) {
        if (task != null) {
            // Queued with any waiters so one response, or one failure, answers all of them.
            pendingRefreshCallbacks.add(task)
        }

        // A missing repository or a missing refresh token both end in notifyRefreshFailed, which
        // fails the task just queued along with the others.
        repository?.let { repo ->
            currentAuthorization?.refreshToken?.let { refreshToken ->
                if (currentAuthorization?.identityLogin == true) {
                    repo.syncPendingData(PendingBinding(repo, refreshToken, this, 0))
                } else {
                    repo.fetchAuthToken(refreshToken, forceBasicAuth = true,
                        ApiResponseCallback(this, 1))
                }
            } ?: run {
                notifyRefreshFailed(
                    RefreshTokenException("Refresh token does not exist | currentAuthorization: $currentAuthorization, currentAuthorization?.refreshToken: ${currentAuthorization?.refreshToken}")
                )
            }
        } ?: run {
            notifyRefreshFailed(
                RuntimeException("Repository not ready yet | repository: $repository")
            )
        }
    }

    fun setCurrentAuthorization(auth: LoginDataModel?, notify: Boolean) {
        // Runs before the equality check, so null resets the flag even when currentAuthorization
        // is already null.
        auth ?: clearingUserData.set(false)

        // Compared with equals; an unchanged value skips the header, database, callbacks and
        // expiration updates.
        if (currentAuthorization == auth) {
            return
        }

        AppLogger.logger.debug("currentAuthorization changed from $currentAuthorization to $auth")
        val previous = currentAuthorization
        currentAuthorization = auth

        settingsProvider.currentUserGuid = auth?.userGuid

        authorizationHeader = "Bearer ${currentAuthorization?.accessToken}"

        // The callbacks are launched inside the IO coroutine after the upsert or deleteAll call,
        // so listeners run after the login table write.
        CoroutineScope(Dispatchers.IO).launch {
            repository?.database?.getLoginDao()?.apply {
                auth?.apply {
                    upsert(fillGapsFrom(previous))
                } ?: run {
                    deleteAll()
                }
            }

            CoroutineScope(Dispatchers.Main).launch {
                auth?.apply {
                    successCallbacks.forEach { it?.invoke() }
                } ?: run {
                    failureCallbacks.forEach { it?.invoke() }
                }
            }
        }

        // Expirations are absolute milliseconds: with 3600 seconds and now at 1,000,000 the stored
        // value is 4,600,000, and a missing duration gives now; notify false leaves a non-null
        // login's expirations untouched.
        if (auth == null) {
            settingsProvider.setAccessTokenExpiration(null)
            settingsProvider.setRefreshTokenExpiration(null)
        } else if (notify) {
            settingsProvider.setAccessTokenExpiration(
                System.currentTimeMillis() + (auth.accessTokenExpiresInSeconds ?: 0) * 1000)
            settingsProvider.setRefreshTokenExpiration(
                System.currentTimeMillis() + (auth.refreshTokenExpiresInSeconds ?: 0) * 1000)
        }
    }

    fun fetchCurrentAuthorization2(
        onFinished: () -> Any?
    ) {
        AppLogger.logger.debug("fetchCurrentAuthorization()")
        CoroutineScope(Dispatchers.IO).launch(block = LoadLoginLambda(this, onFinished))
    }

    fun clearUserData2(
        notify: (() -> Unit)?
    ) {
        // Local state is cleared before any logout is attempted, and the database clear runs
        // concurrently on IO.
        clearingUserData.set(true)
        settingsProvider.clearUserData()
        favoritesProvider.favorites = null
        bluetoothProvider.stopScanning(true, null)

        CoroutineScope(Dispatchers.IO).launch(block = ClearDatabaseLambda(this))
        val repo = repository
        // Without a repository, no logout call is made; the login is dropped locally and notify
        // runs at once.
        if (repo != null) {
            repo.logout(RevokeStepCallback(this, repo, notify))
        } else {
            setCurrentAuthorization(null, false)
            notify?.invoke()
        }
    }

}
