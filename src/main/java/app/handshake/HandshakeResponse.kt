package app.handshake

import app.errors.ApiException
import app.keys.Keys
import app.security.KeyGenerator
import java.util.zip.CRC32
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * One message from the key box as it arrives over the UART notifications: the raw frame bytes
 * ('S' header payload 'E', escaped as PayloadCodec.encodeFrame does) are collected in [data] until
 * the 'E' closes it. The header is the packet number; the handshake response (packet 0) carries
 * a 0 marker after it.
 */
class HandshakeResponse {
    val data: MutableList<Byte>? = ArrayList()
    var closed = false

    /** The frame without 'S' and 'E', escapes undone. */
    private fun unescaped(): ByteArray {
        val raw = data ?: return ByteArray(0)
        val out = ArrayList<Byte>()
        var i = 1
        while (i < raw.size - (if (closed) 1 else 0)) {
            var b = raw[i]
            if (b == 0x5C.toByte() && i + 1 < raw.size) {
                i++
                b = when (raw[i]) { 0x73.toByte() -> 0x53; 0x65.toByte() -> 0x45; else -> raw[i] }
            }
            out.add(b)
            i++
        }
        return out.toByteArray()
    }

    fun packetNumber(): Int = unescaped().firstOrNull()?.toInt()?.and(0xFF) ?: -1

    /** True for the handshake response: packet 0 with the 0 marker. */
    fun isComplete(): Boolean {
        val bytes = unescaped()
        return bytes.size > 2 && bytes[0] == 0.toByte() && bytes[1] == 0.toByte()
    }

    val payload: ByteArray?
        get() = unescaped().let { it.copyOfRange(minOf(if (isComplete()) 2 else 1, it.size), it.size) }

    /**
     * AES/CBC with the session key; the init vector is [Keys.initVector] with the packet number in
     * its first byte, all zero for the handshake response (which brings the session's vector). The last 4 plain bytes are the CRC32
     * (little-endian) of init vector and data, as PayloadCodec.encryptPayload writes them.
     */
    @Throws(Exception::class)
    fun decrypt(): ByteArray {
        val body = payload ?: throw ApiException("Empty message")
        validateFields(body)
        val iv = if (isComplete()) ByteArray(16) else Keys.initVector.copyOf(16)
        iv[0] = packetNumber().toByte()
        val cipher = Cipher.getInstance("AES/CBC/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(KeyGenerator.generate(), "AES"), IvParameterSpec(iv))
        val plain = cipher.doFinal(body)
        val data = plain.copyOf(plain.size - 4)
        val crc = CRC32().apply { update(iv + data) }.value
        var sent = 0L
        for (k in 0 until 4) sent = sent or ((plain[plain.size - 4 + k].toLong() and 0xFF) shl (8 * k))
        if (sent != crc) throw ApiException("Message CRC mismatch")
        return data
    }

    companion object {
        /** An encrypted payload is one or more whole AES blocks. */
        @JvmStatic
        @Throws(ApiException::class)
        fun validateFields(payload: ByteArray?) {
            if (payload == null || payload.size < 16 || payload.size % 16 != 0) {
                throw ApiException("Invalid message length: ${payload?.size}")
            }
        }
    }
}
