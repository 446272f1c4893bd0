/*
 * Thin wrappers that create coroutine scopes, name the IO dispatcher and launch coroutines,
 * reachable as static calls.
 */
package app.concurrent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** kotlinx.coroutines under the names the REST executor (PushNotifier) uses. */
typealias TaskScope = CoroutineScope

object ScopeFactory {
    @JvmStatic
    fun create(context: CoroutineContext): CoroutineScope = CoroutineScope(context)
}

object DispatcherProvider {
    @JvmStatic
    val background: CoroutineContext = Dispatchers.IO
}

/**
 * Launches with the scope's own context and default start, so the block runs on whatever
 * dispatcher the scope carries.
 */
object CoroutineLauncher {
    @JvmStatic
    fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)
}
