package app.car.lambdas

internal class ErrorReportSuspendCoroutine(
    private val callback: RestCallback?,
    private val error: Throwable?
) : suspend (H6.D_2) -> Unit {
    override suspend fun invoke(scope: H6.D_2) {
        val target = callback
        // With no callback nothing is reported; otherwise reporting is handed to mainDispatcher.
        if (target != null) {
            val mainDispatcher = kotlinx.coroutines.Dispatchers.Main
            kotlinx.coroutines.withContext(mainDispatcher, ErrorReportCoroutine(target, error))
        }
    }
}
