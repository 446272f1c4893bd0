/*
 * Adapts Retrofit calls to coroutine Deferred values. The factory claims only methods declared as
 * Deferred<Response<T>> and tells Retrofit to convert the body as T. Each adapted call is enqueued
 * at once, its callback completes the Deferred, and cancelling the Deferred cancels the HTTP call.
 */
package network

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Lets CarApi and IdentityApi methods return Deferred<Response<T>>: the call is enqueued at once and
 * the Deferred completes with its response (or with the I/O failure); cancelling it cancels the call.
 */
class ApiCallAdapterFactory(private val kind: Int) : CallAdapter.Factory() {
    /**
     * Returning null lets Retrofit ask the next adapter factory.
     */
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Deferred::class.java) return null
        // For Deferred<Response<Car>>, inner is Response<Car>.
        val inner = getParameterUpperBound(0, returnType as ParameterizedType)
        // Any other wrapping throws IllegalArgumentException as soon as Retrofit asks this factory
        // for the method's adapter.
        require(getRawType(inner) == Response::class.java) { "Deferred must wrap retrofit2.Response" }
        // For Response<Car>, body is Car; responseType hands this type to the body converter.
        val body = getParameterUpperBound(0, inner as ParameterizedType)
        return object : CallAdapter<Any, Deferred<Response<Any>>> {
            override fun responseType(): Type = body

            override fun adapt(call: Call<Any>): Deferred<Response<Any>> {
                val deferred = CompletableDeferred<Response<Any>>()
                // Runs on any completion, but only a cancelled Deferred cancels the call, so a
                // finished response is left alone.
                deferred.invokeOnCompletion { if (deferred.isCancelled) call.cancel() }
                call.enqueue(object : Callback<Any> {
                    // HTTP error statuses arrive here too, so the Deferred completes normally and
                    // the caller has to check the Response.
                    override fun onResponse(call: Call<Any>, response: Response<Any>) { deferred.complete(response) }
                    // A transport failure makes await() rethrow t.
                    override fun onFailure(call: Call<Any>, t: Throwable) { deferred.completeExceptionally(t) }
                })
                return deferred
            }
        }
    }
}
