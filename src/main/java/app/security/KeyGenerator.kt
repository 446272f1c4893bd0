package app.security

import app.keys.Keys

/** Gives the AES key of the BLE session (see [Keys]). */
object KeyGenerator {
    @JvmStatic
    fun generate(): ByteArray = Keys.aesKey.copyOf()
}
