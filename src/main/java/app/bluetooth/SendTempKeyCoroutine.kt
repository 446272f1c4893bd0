/*
 * Starts the handshake by writing an RSA handshake built from the device's public key and the
 * app's public RSA key, then passes the result to HandshakeCallback kind 1.
 */
package app.bluetooth

import app.keys.Keys
import app.auth2.createRsaHandshake

internal class SendTempKeyCoroutine(
    private val owner: UartBleManager,
) {
    @Suppress("RedundantSuspendModifier", "UNUSED")
    suspend operator fun invoke() {
        val devicePublicKey = owner.appBridge.getDeviceState().publicKey
        // With no device public key, nothing is sent and no rescan starts. An exception while
        // building or writing restarts scanning.
        devicePublicKey?.let { key ->
            try {
                owner.writeEncrypted(
                    createRsaHandshake(key, Keys.publicRsaKey),
                    HandshakeCallback(owner, 1)
                )
            } catch (e: Exception) {
                owner.deviceScanner().startScan()
            }
        }
    }
} // SendTempKeyCoroutine
