package app.channels

import app.coroutines.CoroutineKeys
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume

public suspend fun ProducerScope.awaitClose2(block: () -> Unit) {
    // Only the coroutine whose context holds this scope may wait here.
    check(coroutineContext[CoroutineKeys] === this) {
        "awaitClose() can only be invoked from the producer context"
    }
    try {
        suspendCancellableCoroutine<Unit> { cont ->
            (this as ProducerContext).invokeOnClose { cont.resume(Unit) }
        }
    } finally {
        // block runs in finally, so it also runs when the wait is cancelled.
        block()
    }
}
