/*
 * Adapts two result sources to one (value, error) callback. A failed BLE request becomes (false,
 * WriteError) with the reason in the message, and a completed push token task passes its token on.
 */
package app.bluetooth

import android.bluetooth.BluetoothDevice
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import app.logging.AppLogger
import errors.WriteError
import no.nordicsemi.android.ble.callback.FailCallback

internal class ResultCallback(val callback: (Any?, Throwable?) -> Unit) :
    FailCallback, OnCompleteListener<String?> {

    override fun onRequestFailed(bluetoothDevice: BluetoothDevice, i: Int) {
        // Known failure codes map to names, and any other code is shown as its number, so code -8
        // gives "reason: -8".
        val errorName = when (i) {
            -1 -> "DEVICE_DISCONNECTED"
            -2 -> "DEVICE_NOT_SUPPORTED"
            -3 -> "NULL_ATTRIBUTE"
            -4 -> "REQUEST_FAILED"
            -5 -> "TIMEOUT"
            -6 -> "VALIDATION"
            -7 -> "CANCELLED"
            -100 -> "BLUETOOTH_DISABLED"
            else -> "$i"
        }
        callback(false, WriteError("writeEncryptedChar failed (reason: $errorName)"))
    }


    override fun onComplete(task: Task<String?>) {
        if (!task.isSuccessful) {
            AppLogger.logger.logError(
                task.exception,
                "Push notification token task failed, can't get current pushToken"
            )
        } else {
            // A failed task is only logged, and a successful task with a null token is ignored, so
            // the callback runs in neither case.
            task.result?.let {
                callback(it, null)
            } //let
        } //if
    } // onComplete
} // ResultCallback
