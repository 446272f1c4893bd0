/*
 * Suspends a producer until its channel closes, then runs block in finally, so block also runs if
 * the wait is cancelled; it must be called from the producer's own coroutine.
 */
package app.channels

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume

public suspend fun ProducerScope<*>.awaitClose2(block: () -> Unit) {
    check(coroutineContext[Job] === this) {
        "awaitClose() can only be invoked from the producer context"
    }
    try {
        suspendCancellableCoroutine<Unit> { cont ->
            invokeOnClose { cont.resume(Unit) }
        }
    } finally {
        block()
    }
}
