package app.api

import app.car.lambdas.RestCallback
import app.push.PushNotifier

/**
 * Runs one REST request with the app's token handling (PushNotifier.executeWithTokenRefresh): the
 * access token is refreshed first when it has expired, and the response or error reaches
 * [callback].
 */
class RequestRunner(private val runner: PushNotifier) {
    constructor(authorizationProvider: app.auth.AuthorizationProvider, gson: com.google.gson.Gson) :
        this(PushNotifier(authorizationProvider, gson))

    fun execute(request: () -> Any?, callback: RestCallback) =
        runner.executeWithTokenRefresh(null, null, request, callback)
}
