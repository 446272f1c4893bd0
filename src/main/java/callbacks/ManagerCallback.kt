package callbacks

import app.bluetooth.UartBleManager
import app.errors.ApiException
import app.keys.Keys

/**
 * Callbacks of the UART manager by kind. Kind 3: the decrypted handshake response, the AES init
 * vector of the session (null when it failed), ends the handshake command that waits for it.
 */
internal class ManagerCallback(private val manager: UartBleManager, private val kind: Int) : (ByteArray?) -> Unit {
    override fun invoke(initVector: ByteArray?) {
        val callback = manager.responseCallback
        manager.responseCallback = null
        if (initVector == null || initVector.size < 16) {
            callback?.invoke(false, ApiException("Handshake failed"))
        } else {
            Keys.initVector = initVector.copyOf(16)
            callback?.invoke(true, null)
        }
    }
}
