package app.car.lambdas

import retrofit2.Response

/**
 * The answer of one REST request: [onResponse] with the successful response, [onError] with what
 * failed (an errors.* class for a refused request), and [onCacheResponse] with the locally cached
 * value that a cached fetch reads before it asks the server. Called on the main thread.
 */
abstract class RestCallback {
    open fun onResponse(response: Response<*>) {}

    open fun onError(e: Throwable) {}

    open fun onCacheResponse(data: Any?) {}
}
