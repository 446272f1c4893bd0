package standin.keybox

import android.util.Base64
import app.crypto.PayloadCodec
import app.util.ByteArrayUtils
import java.security.KeyFactory
import java.security.KeyPair
import java.security.SecureRandom
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPublicKeySpec
import java.util.zip.CRC32
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for the BLE key box (the device itself is not here). It speaks the app's UART protocol:
 * frames are built with the app's PayloadCodec.encodeFrame ('S' header payload 'E', escaped); the
 * first frame is the RSA handshake with the app's AES key, answered by the AES init vector; then
 * every frame is AES/CBC with a CRC32, the first plain byte being the command code. It keeps the
 * car's state: locked, and the live values it reports when asked (0xC0 requests) and, once asked,
 * when they change. Each box (by its BLE name) holds its own keys, whose public key and seed the
 * backend's data file hands out.
 */
class KeyBoxStandIn(val name: String = "KB-0001") {
    private val keys = BOXES.getValue(name)
    private val rsa: KeyPair = KeyFactory.getInstance("RSA").let { factory ->
        val private = factory.generatePrivate(PKCS8EncodedKeySpec(Base64.decode(keys[0], Base64.DEFAULT))) as RSAPrivateCrtKey
        KeyPair(factory.generatePublic(RSAPublicKeySpec(private.modulus, private.publicExponent)), private)
    }

    /** Public key as the backend hands it to the app (PEM; the data file's boxInfo.mac). */
    val publicKeyPem: String = "-----BEGIN PUBLIC KEY-----" +
        Base64.encodeToString(rsa.public.encoded, Base64.NO_WRAP) + "-----END PUBLIC KEY-----"

    /** The box's seed (hex; the data file's boxInfo.seed), which authorize must carry. */
    val seed: String get() = keys[1]

    /** Answer the handshake with a broken init vector (the app must take its error branch). */
    var failHandshake = false
    var locked = true
    var authorized = false
    var identifiedDriver: ByteArray? = null
    /** Handshakes answered so far. */
    var handshakes = 0
    val values = linkedMapOf(7 to 1L, 10 to 1250L, 28 to 42000L)
    val commands = ArrayList<ByteArray>()
    /** The values the app has asked for (0xC0 requests) since the handshake: a change of one is sent as it happens. */
    private val subscribed = HashSet<Int>()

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
            subscribed.clear()
            return PayloadCodec.encodeFrame(answer, true, 2, 0)
        }
        val iv = initVector.copyOf().also { it[0] = frame[0] }
        val plain = decrypt(frame.copyOfRange(1, frame.size), iv) ?: return null
        commands += plain
        val code = plain[0].toInt() and 0xFF
        when (code) {
            // Authorize: the installation id and the box's keys, 16 bytes each; the box's seed must be among them.
            103 -> authorized = plain.copyOfRange(2, 2 + plain[1]).toList().chunked(16).any { ByteArrayUtils.toHex(it.toByteArray()).equals(seed, true) }
            104 -> identifiedDriver = plain.copyOfRange(2, 18)
            1 -> {
                locked = plain[2].toInt() == 1
                if (7 in subscribed) return value(7)
            }
            0xC0 -> {
                val id = plain[1].toInt()
                subscribed += id
                return value(id)
            }
        }
        return null
    }

    /** A value report as the box sends it (0xC0, id, length 4, the value big-endian). */
    private fun value(id: Int): ByteArray? {
        val value = if (id == 7) (if (locked) 1L else 0L) else values[id] ?: return null
        return reply(byteArrayOf(0xC0.toByte(), id.toByte(), 4) + ByteArray(4) { (value shr (24 - 8 * it)).toByte() })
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

    companion object {
        /** Each box's own keys: its RSA private key (PKCS#8, Base64) and its seed (hex). */
        private val BOXES = mapOf(
            "KB-0001" to listOf(
                "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCjZIMRc6YGryyYBv2X+5N6X8XDLTZFzA5WVIp9EZQKCFmBw9uM" +
                "3Iis/qXYxHPiuucqPOUIGXqnCZ/OPz5ESVAHVI9eO+7jxrtiru3WLHGQjaRohCFaB5RsSw6arsWn611uEo3Qe2bVgpuLKeQgk0h+" +
                "/DQaTEO0/7zmN+oiErkPDaqEGemXq3haWqh5yYIVoTRzY9OLw2PlAvmujNckZdQ9wn8hNaia9jxGbvxB/TICW6QIj1lVnqbLaE2s" +
                "ARwEm2jq5xYtJZG16Qyg4Ft+xKCzxiP4l5GBvsHP4fmyiGsBPgbDtPaFIqNA1nDw40IBfJ+Y3k0DrfEs5JAGSRaAEIknAgMBAAEC" +
                "ggEAOn3P4d55r+jj2OSfwdmguO0yGaXEyQW8mDEZhp5VVaYZjLe1j96e2vcqHchuB9uKx3cXMmgUnVl3qNjBDKcGDCm8TSq9YTMS" +
                "f8hJgiNU4D+kfHnYiqct/fp8luk7/tnmD3J67AhRDtv7nLz5WqP/Dt5wNH3aux/V2sBng50aPIXAUzIdjJNoYatG/p5QaeXBzBqk" +
                "BOvnWu97x0KrKGuYYOK3rXYdWkyG+1DdFAQal1ddMpPUcyFYxxoSl9elBEuuY7kojN6RKSbtoRJftMe+I8iMx9gXO1LvKdkjUbR0" +
                "zrGs1sYhDKj4bJiN8c+7q6OCE/TgoicEaId7JsOUFRKssQKBgQDVwm4XGqQRlcZvpwYXNG/5zDfrfA93Ko0aYmfCxMyAKkXeNw8m" +
                "wdx0KSfRWBQvJ3l4ItmxzaJy9JK+Dqt8mbZX3Sdrhll5AbK/7pp/D47k7wGPX4dNY8Wuiay7ghKseqVwFtssQBYtITj3DitvqyZq" +
                "8sU16iqNIUto57IzqErl7wKBgQDDriUyNZy1AQ41M6Ureu/IrnpDIqhHZUkHNx+9Oz5nOJBXBLvQe/4E6o0TI2yGB+qqc79KB2+0" +
                "QSCBjOCCOrY/cinQGay0ALEBHGDkT52UzA9wjVtOIShI9lpJUiswks/ZxDlYlS8mHM+hpNoiPWEyZVv2Nh3fdj1gtXrNDlKISQKB" +
                "gDu0Z816OnNS8y8CZtgaZGBQIxpZ93PgZbMF41dqYng11nf/xvKbWTj0udNmF5UoIGxmx4k7F3GmUEpXjJxrzptyAO2ug9UhnUyw" +
                "l2R/8viMrVHfa8o44OEkQSPKa+7S/tx09djBObB3RBL1WTqCgmOC1YR+mE39C7QMayC0k97vAoGATlUZKMdTaxX4FQ4OkaBN+tz1" +
                "rohiKup92HiVqQ/dRD7dcShA8w2fu2IVhVLJ78GdjAx3x+/AJL1pgNLfUOKl8DIIUPjmLMyWDubIVr0UTOt/RsQfh+A4GzUbIXzW" +
                "M0SiFf+6IR7fV/dymre+ZrSBg0YWETLKtJjFq0Aa35lbKpkCgYAXj4XfD/+OronhYlgxTfOwZGGBxS/Yl0yFSg5z8lVvF8XgB9zS" +
                "EYJthZC6SRq43BzbcFbMh+isTUB3Y52xG4NGD78WD/N6gtvIJGcHalzu1H/cexGIRr/4A4HeM9WWMv9wivIQtfevQ+aueoXQnoDo" +
                "pFsOYNGItWg7VUVIFH0cYQ==",
                "00112233445566778899AABBCCDDEEFF"),
            "KB-0002" to listOf(
                "MIIEvwIBADANBgkqhkiG9w0BAQEFAASCBKkwggSlAgEAAoIBAQCe+70HS25VknsOYONjq+xrxdyy560aykoEqBkh/l38iHpaJGFW" +
                "qy874qwB5KxSUyMLQEUI8UAF+9fPVMoozC4QnoLse0RG3wwCRYLeKMS9huTogyZBwVFsDhbO0WmTvSUe6lH6BUVhRPJxS3qzVjnj" +
                "sqxqFEQNJwwz+bt+A0CbWuaWd/ge3YJsxAgHfwfcLEKkehLHDJPCWL+WWEK/oAaLCCdNlb5pR30heMLUkYFwUlopP6SZRjpqKOZF" +
                "8DBW8aLazHjC+Fkc4v2bKnkFZ7uct8dYArAtqG+R9WQ2OKrifQ0X+XBvVUGAAZ+PLQVf4bfj5hJBUewRo1QLwwyfLh4JAgMBAAEC" +
                "ggEAQttKWs71zzaSWTGVbkzWV1wVu4aB3UpEZkDqkMkPbStXiKDT7kZ+zog8HW+0p8oeapTUczZA3kNSNfZKLW3v0T1XgWs1Azi5" +
                "LBtfNV2fnrQjf0Pnyq8pNm+WV9LouyBHhAC2CJY+3vDHo61CJDiWj5KLvvBWzdEl6JWUqyFjAfFGYazO1k37u7NyG7Fb3CeLB2Gx" +
                "edeRzgWhocKaJrWV8FvuXh0ON32RjUPq6NqNB2tNt056on9LrEzjn5NZ0sNRzafUygxDFUDgdzt16IFAr6KrRqgHEPKh68mQYeKH" +
                "kVrybSAzs29G4uCKZnKrOf31mgV0hf/Ra5U9YCARgTh5IQKBgQDNljDbAwDWw+Vnl9Tj+Vn1bf0m2J230gOU+2LfOJJyGfX5igJJ" +
                "s/pEgjgbmuhfmPat2PYmEnfvnKAn6kjasI8SgYmN1ysAefEzTxb7pN+m8RllL0x62o2y3OvrjXvIzY/XOXoGAVHmE38lySpyCuDB" +
                "EuHCVuJrrhzXBWXoKzNhvwKBgQDF9//rXbsQL607Ap5nPAlymd8m+bfyZykafE2iKMFeSdFRQ/Px9CIcgaBKEdqRgwMyH20SLDQK" +
                "V5kXtlJ1eO737bgCKbFunkzqjAVltZ//aMhEfy24jE7NXg+suATNYyb9K2KAUU0zRrDe62pfMnA1+wxZ6mUtgDjAJtx+4IdiNwKB" +
                "gQCiCH7nDv3pRyqWtFdJeu0JADBnHpFoIPFLybpKnublYUq566kT9/MHbe7U6wm81u2NZZPTu/ildLfR3dif7EpHVqtYjL7KuFF/" +
                "lBVULsVLaXkPg/DuXzURRQf4dmGaiVGWWymuc/ndsX4kBOIcUjCEW+Jtblc0cV0vp4SDMRFlNwKBgQCSEqS2IaoWjmdO5GbHG6iI" +
                "8/qRQq804GOW1GNgJJxRmzwkr3Q/cnj8+bSxEq1osvfXsxKC1zTq8KnYskHzxfDl5XThu6vdSFbOtdSBsNtG1ST4TbMJuhWnOSFt" +
                "uzZn6iJpqep7bgH9tMprId+SMKBVZFE/w1E2mqbFOad2wuuCTwKBgQCjpJ3Q4Zr7XzqSV8Kqj6N4uUF72aKrcDOC2w4TneOYFb/q" +
                "bMcX6Ge/KUpLwlQDSrad8JPe9tzwjeGcPJKYxcb+ju10YhdUU7Fcj8RMg2sWn+/wuu+3vf9HqrChsHqnK81s+87a4nbJ/V2m7jQ0" +
                "EZ77p9iqi0JqPD24b/2YaSoAEw==",
                "8899AABBCCDDEEFF0011223344556677"),
        )
    }
}
