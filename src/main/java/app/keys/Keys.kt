package app.keys

import java.security.SecureRandom

/**
 * The BLE session's key material: the AES key the app makes once per process (sent to the key box
 * RSA-encrypted in the handshake as [publicRsaKey]) and the AES init vector the box answers with.
 */
object Keys {
    @JvmStatic
    val aesKey: ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }

    /** What the handshake sends to the box, RSA-encrypted with the box's public key. */
    @JvmStatic
    val publicRsaKey: ByteArray get() = aesKey.copyOf()

    /** Set from the box's handshake response; all zero until then. */
    @JvmStatic
    var initVector: ByteArray = ByteArray(16)
}
