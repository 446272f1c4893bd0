package app.car.lambdas

import android.content.Context
import app.auth.AppSettings
import app.auth.AuthorizationProvider
import app.maps.CacheManager
import app.push.PushNotifier
import com.google.gson.Gson
import com.prirotor.app.repository.AppDatabase

class RemoteRepository(
    val context: Context,
    val gson: Gson,
    val melrorioApi: CarApi,
    val identityApi: IdentityApi,
    val authorizationProvider: AuthorizationProvider,
    val settingsProvider: AppSettings,
    val hmsUtils: CacheManager,
    val database: AppDatabase
) {
    /**
     * This registers the repository on the provider when it is built, before any request here can
     * run.
     */
    init {
        authorizationProvider.repository = this
    }

    /**
     * A null code or verifier is passed to LoginWithCodeLambda as is.
     */
    fun loginWithCode(callback: RestCallback, code: String?, verifier: String?) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(
            null,
            null,
            LoginWithCodeLambda(this, code, verifier),
            callback
        )
    }

    /**
     * The first step is null on firstLoad. Each cached fetch pairs one CacheWriteCall slot (0 to
     * 3) with its own request kind, e.g. slot 0 with kind 2.
     */
    fun fetchVehicleInfo(id: Long, callback: RestCallback, firstLoad: Boolean) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(
            if (firstLoad) null else CarRepositoryCall(1, id, this),
            CacheWriteCall(this, 0),
            CarRepositoryCall(2, id, this),
            callback
        )
    }

    /**
     * Unlike the other fetches, this launches FetchCarDetailCoroutine directly without
     * executeWithTokenRefresh. The callback may be null.
     */
    fun fetchVehicleStatus(id: Long, callback: Function1<Any?, Any?>?) {
        H6.G_2.e(H6.E_2.a(H6.P_2.b), FetchCarDetailCoroutine(callback, this, id))
    }

    fun fetchTripInfo(id: Long, callback: RestCallback, firstLoad: Boolean) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(
            if (firstLoad) null else CarRepositoryCall(3, id, this),
            CacheWriteCall(this, 1),
            CarRepositoryCall(4, id, this),
            callback
        )
    }

    fun fetchUserProfile(callback: RestCallback, firstLoad: Boolean) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(
            if (firstLoad) null else ServiceCall(this, 3),
            CacheWriteCall(this, 2),
            ServiceCall(this, 4),
            callback
        )
    }

    fun fetchSettings(callback: RestCallback) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(
            null,
            null,
            ServiceCall(this, 5),
            callback
        )
    }

    fun fetchInspection(id: Long, callback: RestCallback) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(
            null,
            null,
            CarRepositoryCall(6, id, this),
            callback
        )
    }

    /**
     * This passes the extra true argument, as fetchByToken does; the other calls leave it out.
     */
    fun syncPendingData(callback: RestCallback) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(
            null,
            null,
            ServiceCall(this, 6),
            callback,
            true
        )
    }

    fun fetchByToken(token: String?, callback: RestCallback) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(
            null,
            null,
            AuthCall(this, token, 0),
            callback,
            true
        )
    }

    fun fetchDocuments(id: Long, callback: RestCallback) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(
            null,
            null,
            CarRepositoryCall(9, id, this),
            callback
        )
    }

    fun fetchNotifications(id: Long, callback: RestCallback, firstLoad: Boolean) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(
            if (firstLoad) null else CarRepositoryCall(16, id, this),
            CacheWriteCall(this, 3),
            CarRepositoryCall(17, id, this),
            callback
        )
    }

    /**
     * The notification id travels in AuthCall's token slot with kind 2, while fetchByToken uses
     * kind 0.
     */
    fun markNotificationRead(notificationId: String, callback: RestCallback) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(
            null,
            null,
            AuthCall(this, notificationId, 2),
            callback
        )
    }
}
