/*
 * Checks the handshake payload, decrypts it, logs the decrypted bytes as hex and passes them to
 * the callback; any exception along the way is logged and the callback gets null.
 */
package app.crypto

import app.handshake.HandshakeResponse
import app.logging.AppLogger
import app.util.ByteArrayUtils

/**
 * Validates the handshake response and decrypts the AES init vector; the callback gets null on failure.
 */
class ValidateInitVectorLambda(val callback: Function1<ByteArray?, Unit>, val response: HandshakeResponse) : Runnable {
  override fun run() {
    val decrypted = try {
      val payload = response.payload
      // A payload under 8 bytes (null counts as 0) is only logged, and the steps below still run.
      if ((if (payload != null) payload.size else 0) < 8) {
        AppLogger.logger.error("CRITICAL ERROR - should not happen - under 8 bytes, invalid handshake response.")
      }
      HandshakeResponse.validateFields(payload)
      AppLogger.logger.info("Validating AES init vector now...")
      val decrypted = response.decrypt()
      AppLogger.logger.info("AES init vector decryption succeeded. Data: %s", ByteArrayUtils.toHex(decrypted))
      decrypted
    } catch (e: Exception) {
      AppLogger.logger.exception(e, "AES init vector decryption failed")
      null
    }
    callback(decrypted)
  }
}
