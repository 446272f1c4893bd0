package app.crypto

import app.handshake.HandshakeResponse
import app.logging.AppLogger

/**
 * Lambda decrypting the message inside a response; the callback gets null when decryption fails.
 */
class DecryptMessageLambda(val callback: Function1<ByteArray?, Unit>, val response: HandshakeResponse) : Runnable {
  override fun run() {
    val decrypted: ByteArray? = try {
      response.decrypt()
    } catch (e: Exception) {
      AppLogger.logger.exception(e, "Failed to decrypt message")
      null
    }
    callback(decrypted)
  }
}
