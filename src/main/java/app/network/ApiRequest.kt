package app.network

import app.auth.AuthorizationProvider
import app.car.lambdas.RestCallback
import app.push.PushNotifier
import com.google.gson.Gson

/**
 * One REST request run through the app's request executor (PushNotifier kind 8): the token is
 * checked and refreshed first, then [execute]'s request runs and its answer goes to the callback.
 */
class ApiRequest(private val authorizationProvider: AuthorizationProvider, private val gson: Gson) {
    fun execute(request: () -> Any?, callback: RestCallback) {
        PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(null, null, request, callback)
    }
}
