/*
 * Wrapper that can be called from a coroutine and flushes the given RetrofitBuilder session when
 * invoked.
 */
package ble.command

import app.car.db.RetrofitBuilder

class FlushCoroutine(private val session: RetrofitBuilder) {

    @Suppress("RedundantSuspendModifier", "UNUSED")
    suspend operator fun invoke() {
        session.flush()
    }
}
