package app.bluetooth

import android.bluetooth.BluetoothDevice
import app.crypto.CommandWait
import ble.command.AbstractCommand
import no.nordicsemi.android.ble.callback.SuccessCallback

/**
 * All chunks of a command were written. A handshake command waits for the box's answer, so its
 * callback is kept on the manager; any other command has succeeded.
 */
internal class WriteSuccessCallback(
    private val command: AbstractCommand,
    private val manager: UartBleManager,
    private val callback: ((Boolean, Throwable?) -> Unit)?,
) : SuccessCallback {
    override fun onRequestCompleted(device: BluetoothDevice) {
        if (command.waitFor == CommandWait.HANDSHAKE) {
            manager.responseCallback = callback
        } else {
            callback?.invoke(true, null)
        }
    }
}
