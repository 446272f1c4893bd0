package app.car.lambdas

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the cached value ([read], a database query) in the background and hands it to the callback on the main thread. */
class DelayedRequest(
    private val read: () -> Any?,
    private val callback: RestCallback,
    private val unused: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val cached = read()
        withContext(Dispatchers.Main) { callback.onCacheResponse(cached) }
    }
}
