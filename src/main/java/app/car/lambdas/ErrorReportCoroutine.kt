/*
 * Coroutine body that hands an error to a RestCallback, substituting a bare RuntimeException when
 * none was given, so onError always receives a Throwable.
 */
package app.car.lambdas

import kotlinx.coroutines.CoroutineScope

internal class ErrorReportCoroutine(
    private val callback: RestCallback,
    private val error: Throwable?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val e = error ?: RuntimeException()
        callback.onError(e)
    }
}
