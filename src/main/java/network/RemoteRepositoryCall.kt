package network

import app.car.lambdas.RestCallback
import app.push.PushNotifier

/** The REST executor (PushNotifier: token refresh around a call) under the name the list binding imports. */
typealias RemoteRepositoryCall = PushNotifier

/** Runs [request] (a CarApi call) with a token refresh when needed and hands the outcome to [callback]. */
fun PushNotifier.execute(request: () -> Any?, callback: RestCallback) =
    executeWithTokenRefresh(null, null, request, callback)
