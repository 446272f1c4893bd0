package app.car.lambdas

import app.push.PushNotifier

internal class RequestTask2(
    private val requestRunner: PushNotifier,
    private val scope: H6.D_2,
    private val onSuccess: Function0<*>,
    private val onError: Function1<*, *>,
    private val callback: RestCallback,
    useCaseType: AuthType,
    private val type: Int
) {
    /**
     * An unauthorized failure reruns executeRequest with the same handlers plus true. Any other
     * failure is reported through the callback.
     */
    fun invoke(error: Throwable?, isUnauthorized: Boolean) {
        when (type) {
            0 -> {
                if (isUnauthorized) {
                    requestRunner.executeRequest(scope, onSuccess, onError, callback, true)
                } else {
                    // Type 0 reports through ErrorReportSuspendCoroutine, which switches
                    // dispatcher first; other types use ErrorCoroutine.
                    val errorTask = ErrorReportSuspendCoroutine(callback, error)
                    H6.G_2.e(scope, errorTask)
                }
            }
            else -> {
                if (isUnauthorized) {
                    requestRunner.executeRequest(scope, onSuccess, onError, callback, true)
                } else {
                    val errorTask = ErrorCoroutine(callback, error)
                    H6.G_2.e(scope, errorTask)
                }
            }
        }
    }
}
