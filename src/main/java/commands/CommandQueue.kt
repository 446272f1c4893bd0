package commands

import app.bluetooth.SendCommandCoroutine
import app.bluetooth.UartBleManager
import ble.command.PendingCommand
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** BLE commands waiting to be written, one at a time, in order. */
class CommandQueue(private val manager: UartBleManager) {
    val pending: MutableList<PendingCommand> = Collections.synchronizedList(ArrayList())
    /** A command is being written. */
    val processing = AtomicBoolean(false)
    /** The written command waits for its write to finish. */
    val waiting = AtomicBoolean(false)

    fun processNext() {
        if (!processing.compareAndSet(false, true)) return
        val next = synchronized(pending) { if (pending.isEmpty()) null else pending.removeAt(0) }
        if (next == null) {
            processing.set(false)
            return
        }
        waiting.set(true)
        CoroutineScope(Dispatchers.IO).launch {
            SendCommandCoroutine(manager, next) {
                waiting.set(false)
                processing.set(false)
                processNext()
            }()
        }
    }
}
