/*
 * Callback for an XMConnectionService whose action is chosen by id: 0 refreshes the notification
 * and clears the connection error once the link is CONNECTED, and any other id handles a sync flag
 * change.
 */
package app.bluetooth

import com.melrorio.lib.bluetooth.connection.XMConnectionService

class ServiceCallback(
    val service: XMConnectionService,
    val id: Int
) : (Any?) -> Unit {
    override fun invoke(param: Any?) {
        when (this.id) {
            0 -> {
                service.updateNotification()
                if (service.bleManager.connectionState.get() == ConnectionState.CONNECTED) {
                    service.resetConnectionError()
                }
                return
            }
            else -> {
                // Scanning starts only when true arrives while syncLock holds false; the new
                // value, null included, is then stored.
                val enabled = param as Boolean?
                if (enabled == true && service.syncLock.get() == false) service.startScanning()
                service.syncLock.set(enabled)
                return
            }
        }
    }
}
