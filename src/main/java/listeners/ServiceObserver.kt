/*
 * Receives the BLE library's connection callbacks for the connection service and hands each one on
 * to the service's BLE manager. While connecting, and when connecting fails, it also sets the
 * manager's connection state.
 */
package listeners

import android.bluetooth.BluetoothDevice
import app.bluetooth.ConnectionState
import com.melrorio.lib.bluetooth.connection.XMConnectionService
import no.nordicsemi.android.ble.observer.ConnectionObserver

/**
 * The connection service's view of the GATT link (kind 25): the manager's own handling runs and
 * the link state shows while connecting.
 */
class ServiceObserver(private val service: XMConnectionService, private val kind: Int) : ConnectionObserver {
    /**
     * A getter rather than a stored field, so each callback reads the service's current manager.
     */
    private val manager get() = service.bleManager

    override fun onDeviceConnecting(device: BluetoothDevice) {
        manager.onDeviceConnecting(device)
        // Set after the manager's own handler has run, so CONNECTING is the last value written
        // here.
        manager.connectionState.set(ConnectionState.CONNECTING)
    }

    /**
     * Connected, ready, disconnecting and disconnected are forwarded as they are and leave
     * connectionState alone.
     */
    override fun onDeviceConnected(device: BluetoothDevice) = manager.onDeviceConnected(device)

    override fun onDeviceFailedToConnect(device: BluetoothDevice, reason: Int) {
        manager.onDeviceFailedToConnect(device, reason)
        // A failed attempt moves the state back from CONNECTING to DISCONNECTED.
        manager.connectionState.set(ConnectionState.DISCONNECTED)
    }

    override fun onDeviceReady(device: BluetoothDevice) = manager.onDeviceReady(device)

    override fun onDeviceDisconnecting(device: BluetoothDevice) = manager.onDeviceDisconnecting(device)

    override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) = manager.onDeviceDisconnected(device, reason)
}
