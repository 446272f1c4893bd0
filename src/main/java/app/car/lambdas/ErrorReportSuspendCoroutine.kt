/*
 * Reports an error to an optional RestCallback by switching to the main dispatcher and running
 * ErrorReportCoroutine there; with a null callback it does nothing.
 */
package app.car.lambdas

import kotlinx.coroutines.CoroutineScope

internal class ErrorReportSuspendCoroutine(
    private val callback: RestCallback?,
    private val error: Throwable?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val target = callback
        if (target != null) {
            val mainDispatcher = kotlinx.coroutines.Dispatchers.Main
            kotlinx.coroutines.withContext(mainDispatcher, ErrorReportCoroutine(target, error))
        }
    }
}
