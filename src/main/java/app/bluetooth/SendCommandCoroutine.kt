/*
 * Writes a pending command encrypted. When the write reports back, the result goes to the pending
 * command's callback if it has one, and onDone is always called afterwards.
 */
package app.bluetooth

import ble.command.PendingCommand

internal class SendCommandCoroutine(
    private val owner: UartBleManager,
    private val pending: PendingCommand,
    private val onDone: () -> Unit,
) {
    @Suppress("RedundantSuspendModifier", "UNUSED")
    suspend operator fun invoke() {
        val callback: (Boolean, Throwable?) -> Unit = { success, e -> pending.resultCallback?.invoke(success, e); onDone() }
        owner.writeEncrypted(pending.command, callback)
    }
} // SendCommandCoroutine
