package standin.keybox

import android.util.Base64
import app.crypto.PayloadCodec
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.util.zip.CRC32
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for the BLE key box (the device itself is not here). It speaks the app's UART protocol:
 * frames are built with the app's PayloadCodec.encodeFrame ('S' header payload 'E', escaped); the
 * first frame is the RSA handshake with the app's AES key, answered by the AES init vector; then
 * every frame is AES/CBC with a CRC32, the first plain byte being the command code. It keeps the
 * car's state: locked, and the live values it reports when asked (0xC0 requests).
 */
class KeyBoxStandIn(private val rsa: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()) {
    /** Public key as the backend hands it to the app (PEM). */
    val publicKeyPem: String = "-----BEGIN PUBLIC KEY-----" +
        Base64.encodeToString(rsa.public.encoded, Base64.NO_WRAP) + "-----END PUBLIC KEY-----"

    /** Answer the handshake with a broken init vector (the app must take its error branch). */
    var failHandshake = false
    var locked = true
    var authorized = false
    var identifiedDriver: ByteArray? = null
    /** Handshakes answered so far. */
    var handshakes = 0
    val values = linkedMapOf(7 to 1L, 10 to 1250L, 28 to 42000L)
    val commands = ArrayList<ByteArray>()

    private var aesKey: ByteArray? = null
    private var initVector = ByteArray(16)
    private var packetNumber = 0
    private val incoming = ArrayList<Byte>()

    /** One written chunk; returns the notifications the box sends back (each at most 20 bytes). */
    fun receive(chunk: ByteArray): List<ByteArray> {
        val replies = ArrayList<ByteArray>()
        for (b in chunk) {
            incoming.add(b)
            if (b == 0x45.toByte()) {
                val frame = unescape(incoming.toByteArray())
                incoming.clear()
                handle(frame)?.let { replies += it.toList().chunked(20).map { c -> c.toByteArray() } }
            }
        }
        return replies
    }

    private fun handle(frame: ByteArray): ByteArray? {
        if (aesKey == null) {
            // 'S' 0 0 RSA(key) 'E'
            val rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, rsa.private) }
            aesKey = rsaCipher.doFinal(frame.copyOfRange(2, frame.size)).copyOf(16)
            SecureRandom().nextBytes(initVector)
            val answer = if (failHandshake) ByteArray(32) { 7 } else encrypt(initVector, ByteArray(16))
            packetNumber = 1
            handshakes++
            return PayloadCodec.encodeFrame(answer, true, 2, 0)
        }
        val iv = initVector.copyOf().also { it[0] = frame[0] }
        val plain = decrypt(frame.copyOfRange(1, frame.size), iv) ?: return null
        commands += plain
        val code = plain[0].toInt() and 0xFF
        when (code) {
            103 -> authorized = plain[1] > 0
            104 -> identifiedDriver = plain.copyOfRange(2, 18)
            1 -> locked = plain[2].toInt() == 1
            0xC0 -> {
                val id = plain[1].toInt()
                val value = if (id == 7) (if (locked) 1L else 0L) else values[id] ?: return null
                return reply(byteArrayOf(0xC0.toByte(), id.toByte(), 4) + ByteArray(4) { (value shr (24 - 8 * it)).toByte() })
            }
        }
        return null
    }

    private fun reply(data: ByteArray): ByteArray {
        val number = packetNumber
        packetNumber = if (packetNumber == 255) 1 else packetNumber + 1
        val iv = initVector.copyOf().also { it[0] = number.toByte() }
        return PayloadCodec.encodeFrame(encrypt(data, iv), false, 1, number.toByte())
    }

    private fun encrypt(data: ByteArray, iv: ByteArray): ByteArray {
        var padded = data.copyOf(data.size + (16 - (data.size + 4) % 16) % 16)
        val crc = CRC32().apply { update(iv + padded) }.value
        padded += ByteArray(4) { (crc shr (8 * it)).toByte() }
        return Cipher.getInstance("AES/CBC/NoPadding").apply {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(aesKey, "AES"), IvParameterSpec(iv))
        }.doFinal(padded)
    }

    private fun decrypt(body: ByteArray, iv: ByteArray): ByteArray? {
        if (body.isEmpty() || body.size % 16 != 0) return null
        val plain = Cipher.getInstance("AES/CBC/NoPadding").apply {
            init(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey, "AES"), IvParameterSpec(iv))
        }.doFinal(body)
        val data = plain.copyOf(plain.size - 4)
        val crc = CRC32().apply { update(iv + data) }.value
        val sent = (0 until 4).fold(0L) { acc, k -> acc or ((plain[plain.size - 4 + k].toLong() and 0xFF) shl (8 * k)) }
        return if (crc == sent) data else null
    }

    /** Drops 'S' and 'E' and undoes the escapes. */
    private fun unescape(raw: ByteArray): ByteArray {
        val out = ArrayList<Byte>()
        var i = 1
        while (i < raw.size - 1) {
            var b = raw[i]
            if (b == 0x5C.toByte()) {
                i++
                b = when (raw[i]) { 0x73.toByte() -> 0x53; 0x65.toByte() -> 0x45; else -> raw[i] }
            }
            out.add(b)
            i++
        }
        return out.toByteArray()
    }
}
