/*
 * Entry point for the app's network and local data work. Most methods wrap one API call in a new
 * PushNotifier and pass it to executeWithTokenRefresh with the callback; cached fetches also fill
 * the two leading slots with a read call and a CacheWriteCall. A few methods return the raw API
 * call without that wrapper, and saveCarProperties writes to the local database on an IO
 * coroutine. At construction the repository registers itself with its authorization provider.
 */
package app.car.lambdas

import android.content.Context
import app.auth.AppSettings
import app.auth.AuthorizationProvider
import app.maps.CacheManager
import app.push.PushNotifier
import com.google.gson.Gson
import com.prirotor.app.repository.AppDatabase
import app.car.model.CarProperty
import com.prirotor.app.entity.car.CarPropertiesModel
import com.prirotor.app.entity.rest.CommandBodyModel
import com.prirotor.app.entity.rest.SubscriptionBodyModel
import app.car.model.CarLocation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date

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
    init {
        // Constructor properties are assigned before init runs, so the provider receives a fully
        // built repository; from here on the two objects refer to each other.
        authorizationProvider.repository = this
    }

    /** The REST API under the name the call classes use. */
    val api: CarApi get() = melrorioApi

    /**
     * A null push id or PUK is passed to RegisterDeviceAction as is.
     */
    fun registerDevice(callback: RestCallback, pushId: String?, userPuk: String?) {
        // The two leading slots, which the cached fetches below fill, are null here, as in every
        // other uncached call.
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(
            null,
            null,
            RegisterDeviceAction(this, pushId, userPuk),
            callback
        )
    }

    fun fetchVehicleInfo(id: Long, callback: RestCallback, firstLoad: Boolean) {
        // firstLoad true leaves the first slot null; otherwise CarRepositoryCall kind 1 fills it.
        // Kind 0 selects the CacheWriteCall and kind 2 the network call, so fetchVehicleInfo(5,
        // cb, false) passes calls 1, 0 and 2 for car 5.
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(
            if (firstLoad) null else CarRepositoryCall(1, id, this),
            CacheWriteCall(this, 0),
            CarRepositoryCall(2, id, this),
            callback
        )
    }

    fun fetchVehicleStatus(id: Long, callback: Function1<Any?, Any?>?) {
        // The scope is created for each call and not kept, so the launched job cannot be cancelled
        // from here; the cast adapts FetchCarDetailCoroutine to launch's receiver block type.
        @Suppress("UNCHECKED_CAST")
        CoroutineScope(Dispatchers.IO).launch(block = FetchCarDetailCoroutine(callback, this, id, null) as suspend CoroutineScope.() -> Unit)
    }

    fun fetchTripInfo(id: Long, callback: RestCallback, firstLoad: Boolean) {
        // Same shape as fetchVehicleInfo, with car kinds 3 and 4 and cache slot 1.
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(
            if (firstLoad) null else CarRepositoryCall(3, id, this),
            CacheWriteCall(this, 1),
            CarRepositoryCall(4, id, this),
            callback
        )
    }

    fun fetchUserProfile(callback: RestCallback, firstLoad: Boolean) {
        // Not tied to a car: uses ServiceCall kinds 3 and 4 with cache slot 2.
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

    fun syncPendingData(callback: RestCallback) {
        // Passes true as the trailing argument, which most uncached calls leave out; fetchByToken,
        // revokeToken and revokeAllTokens do the same.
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
        // Car kinds 16 and 17 with cache slot 3; loadCar forwards here.
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(
            if (firstLoad) null else CarRepositoryCall(16, id, this),
            CacheWriteCall(this, 3),
            CarRepositoryCall(17, id, this),
            callback
        )
    }

    fun markNotificationRead(notificationId: String, callback: RestCallback) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(
            null,
            null,
            AuthCall(this, notificationId, 2),
            callback
        )
    }

    /** Exchanges a token for a fresh API token pair (auth/login/token); a refresh runs it without the expiry check. */
    fun fetchAuthToken(refreshToken: String, forceBasicAuth: Boolean, callback: RestCallback) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(null, null, AuthCall(this, refreshToken, 1), callback, forceBasicAuth)
    }

    /** Refreshes the tokens at the sign-in service's token endpoint [url]. */
    fun fetchAuthToken(url: String, refreshToken: String, installId: String, forceBasicAuth: Boolean, callback: RestCallback) {
        // Uses the install-id constructor, so the sign-in service receives grant type
        // refresh_token with devid set.
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(null, null, AuthTokenLambda(this, url, refreshToken, installId), callback, forceBasicAuth)
    }

    /** Revokes the refresh token at the sign-in service's revocation endpoint [url]. */
    fun revokeToken(url: String, refreshToken: String?, callback: RestCallback) {
        // A null refresh token becomes an empty string, so AuthTokenLambda's non-null parameter is
        // always met.
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(null, null, AuthTokenLambda(this, url, refreshToken ?: ""), callback, true)
    }

    /** Logs out of the API (auth/logout). */
    fun revokeAllTokens(callback: RestCallback) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(null, null, ServiceCall(this, 9), callback, true)
    }

    /** First logout step: removes the device's notification id (DELETE auth/notifications). */
    fun logout(callback: RestCallback) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(null, null, ServiceCall(this, 8), callback)
    }

    /**
     * getCars, getCarCapabilities and loadCar only forward; getCarCapabilities always passes
     * firstLoad true, so it never fills the first slot.
     */
    fun getCars(callback: RestCallback, firstLoad: Boolean) = fetchUserProfile(callback, firstLoad)

    fun getCarCapabilities(carId: Long, callback: RestCallback) = fetchVehicleInfo(carId, callback, true)

    fun loadCar(carId: Long, callback: RestCallback, firstLoad: Boolean) = fetchNotifications(carId, callback, firstLoad)

    /** The link of the new-defect form of the car. */
    fun request(carId: Long, callback: RestCallback) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(null, null, CarRepositoryCall(12, carId, this), callback)
    }

    fun fetchRefuelings(carId: Long, dateFrom: String, dateTo: String, callback: RestCallback) {
        // The two date strings go to StringArgCall unchanged; no format is checked here.
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(null, null, StringArgCall(this, carId, dateFrom, dateTo, 0), callback)
    }

    /** Opens a new photo set for an inspection (image/initSet). */
    fun fetchPhotoSet(callback: RestCallback) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(null, null, ServiceCall(this, 10), callback)
    }

    fun sendCoreCommand(body: CommandBodyModel, callback: RestCallback, isRetry: Boolean) {
        // The lambda builds the command request only when executeWithTokenRefresh invokes it;
        // isRetry fills the trailing flag.
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(null, null, { melrorioApi.sendCommand(body) }, callback, isRetry)
    }

    fun getTalveVan(carId: Long, callback: RestCallback) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(null, null, CarRepositoryCall(7, carId, this), callback)
    }

    fun getDrivers(carId: Long, callback: RestCallback) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(null, null, CarRepositoryCall(11, carId, this), callback)
    }

    fun getCargoCenters(carId: Long, callback: RestCallback) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(null, null, CarRepositoryCall(14, carId, this), callback)
    }

    /**
     * These three return the API's call directly, with no PushNotifier and no callback, so
     * starting it, awaiting it and handling failures are left to the caller.
     */
    fun deleteCarRequest(carId: Long) = melrorioApi.deleteAvatar(carId)

    fun requestTrips(carId: Long, dateFrom: String, dateTo: String) = melrorioApi.getTrips(carId, dateFrom, dateTo)

    /**
     * Sends a default-built SubscriptionBodyModel; the car id is the only input.
     */
    fun requestCarSubscription(carId: Long) = melrorioApi.updateSubscription(carId, SubscriptionBodyModel())

    /** Stores the car's live values locally. */
    fun saveCarProperties(carId: Long, properties: List<CarProperty>?, location: CarLocation?, hidden: Long?, isPrivate: Boolean?, dataTime: Long?) {
        // Read-modify-write on an IO coroutine: loads the car's stored row or a new model, then
        // overwrites every field, so a null argument clears the stored value. dataTime is epoch
        // milliseconds turned into a Date, so 0 becomes the epoch.
        CoroutineScope(Dispatchers.IO).launch {
            val stored = database.getCarPropertiesDao().getByCarId(carId) ?: CarPropertiesModel(carId)
            stored.properties = properties
            stored.location = location
            stored.hidden = hidden
            stored.isPrivate = isPrivate
            stored.dataTime = dataTime?.let { Date(it) }
            database.getCarPropertiesDao().insert(stored)
        }
    }
}
