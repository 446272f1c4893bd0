/*
 * Decides what follows a failed request: an unauthorized result reruns it through executeRequest
 * with true as the last argument, and any other result reports the error to the callback.
 */
package app.car.lambdas

import app.push.PushNotifier
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope

class RequestTask2(
    private val requestRunner: PushNotifier,
    private val scope: CoroutineScope,
    private val onSuccess: (() -> Any?)?,
    private val onError: ((Any?) -> Unit)?,
    private val callback: RestCallback,
    useCaseType: AuthType,
    private val type: Int
) {
    fun onResult(error: Throwable?, isUnauthorized: Boolean) {
        when (type) {
            0 -> {
                if (isUnauthorized) {
                    requestRunner.executeRequest(scope, onSuccess, onError, callback, true)
                } else {
                    // Type 0 reports through the main dispatcher via ErrorReportSuspendCoroutine;
                    // other types call back directly on the scope's own dispatcher.
                    val errorTask = ErrorReportSuspendCoroutine(callback, error)
                    scope.launch(block = errorTask)
                }
            }
            else -> {
                if (isUnauthorized) {
                    requestRunner.executeRequest(scope, onSuccess, onError, callback, true)
                } else {
                    val errorTask = ErrorReportCoroutine(callback, error)
                    scope.launch(block = errorTask)
                }
            }
        }
    }
}
