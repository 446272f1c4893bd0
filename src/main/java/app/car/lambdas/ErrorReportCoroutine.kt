package app.car.lambdas

internal class ErrorReportCoroutine(
    private val callback: RestCallback,
    private val error: Throwable?
) : suspend (H6.D_2) -> Unit {
    override suspend fun invoke(scope: H6.D_2) {
        // A null error becomes a bare RuntimeException, so onError never gets null.
        val e = error ?: RuntimeException()
        callback.onError(e)
    }
}
