package connection

import android.bluetooth.BluetoothDevice
import app.logging.AppLogger
import com.melrorio.lib.bluetooth.connection.XMConnectionService
import no.nordicsemi.android.ble.callback.FailCallback

/** The connect request failed (kind 7): the service counts the error and scans again. */
class ConnectFailureHandler(private val service: XMConnectionService, private val kind: Int) : FailCallback {
    override fun onRequestFailed(device: BluetoothDevice, status: Int) {
        AppLogger.logger.warn("Connecting to $device failed ($status)")
        service.reportConnectionError()
        service.startScanning()
    }
}
