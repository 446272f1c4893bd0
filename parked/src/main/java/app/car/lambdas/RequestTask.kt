package app.car.lambdas

import app.auth.AuthorizationProvider
import app.push.PushNotifier
import com.google.gson.Gson
import errors.ApiErrors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Runs one REST request of the executor [runner] (PushNotifier kind 8): awaits the answer, stores a
 * successful body with [store] (the cache write) and passes the response to the callback. A 401 on
 * a first attempt refreshes the access token and runs the request again once; any other refusal
 * reaches the callback as the errors.* class of its status/errorCode.
 */
class RequestTask(
    private val request: (() -> Any?)?,
    private val runner: PushNotifier,
    private val scope: CoroutineScope,
    private val store: ((Any?) -> Unit)?,
    private val callback: RestCallback,
    private val isRetry: Boolean,
    private val unused: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(s: CoroutineScope) {
        val error: Throwable = try {
            @Suppress("UNCHECKED_CAST")
            val response = (request!!.invoke() as Deferred<Response<*>>).await()
            if (response.isSuccessful) {
                store?.invoke(response.body())
                withContext(Dispatchers.Main) { callback.onResponse(response) }
                return
            }
            if (response.code() == 401 && !isRetry) {
                val provider = runner.slotB as AuthorizationProvider
                withContext(Dispatchers.Main) {
                    provider.requestTokenRefresh(RequestTask2(runner, scope, request, store, callback, runner.slotD as AuthType, 0))
                }
                return
            }
            ApiErrors.from(response, runner.slotC as Gson)
        } catch (e: Exception) {
            e
        }
        withContext(Dispatchers.Main) { callback.onError(error) }
    }
}
