/*
 * Builds the authorization payloads: buildAuthCommand packs up to three 16-byte keys behind a
 * two-byte header, and createRsaHandshake RSA-encrypts the AES key bytes with a PEM-style public
 * key and wraps the frame in a RawCommand that waits with CommandWait.HANDSHAKE. Handshake
 * failures are logged and rethrown as ApiException.
 */
package app.auth2

import android.util.Base64
import app.crypto.PayloadCodec
import app.crypto.CommandWait
import app.errors.ApiException
import app.logging.AppLogger
import app.util.ByteArrayUtils
import ble.command.RawCommand
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * True when both are the same reference, so two nulls are equal, or when a is non-null and
 * a.equals(b); null against non-null gives false.
 */
fun equalsNullSafe(a: Any?, b: Any?): Boolean = a === b || a != null && a == b

/**
 * Signed comparison: bytes -128..-65 (0x80..0xBF, the UTF-8 continuation range) give false; all
 * others give true.
 */
fun isNotContinuationByte(b: Byte): Boolean {
    return b > -65
}

@Throws(InvalidKeyException::class)
public fun buildAuthCommand(
    installationId: ByteArray?,
    tempKey1: ByteArray?,
    tempKey2: ByteArray?
): ByteArray {
    var commandBytes = ByteArray(2)
    var requestLength = 0

    // header: command type, then the total length of the keys that follow
    commandBytes[0] = 103.toByte()

    // Each key is optional, and one not exactly 16 bytes is only logged and left out, so the
    // command is still built from the remaining keys.
    if (installationId != null) {
        if (installationId.size == 16) {
            commandBytes = ByteArrayUtils.concat(commandBytes, installationId)
            requestLength += 16
        } else {
            AppLogger.log.error("InstallationId must be 16 bytes long, but is ${installationId.size} instead!")
        }
    }

    if (tempKey1 != null) {
        if (tempKey1.size == 16) {
            commandBytes = ByteArrayUtils.concat(commandBytes, tempKey1)
            requestLength += 16
        } else {
            AppLogger.log.error("tempKey1 must be 16 bytes long, but is ${tempKey1.size} instead!")
        }
    }

    if (tempKey2 != null) {
        if (tempKey2.size == 16) {
            commandBytes = ByteArrayUtils.concat(commandBytes, tempKey2)
            requestLength += 16
        } else {
            AppLogger.log.error("tempKey2 must be 16 bytes long, but is ${tempKey2.size} instead!")
        }
    }

    if (requestLength <= 0) {
        throw InvalidKeyException("No authorization key was provided!")
    }

    // Written after all keys so the length counts only accepted ones: installationId and tempKey1
    // valid with tempKey2 null gives 32 here.
    commandBytes[1] = requestLength.toByte()
    AppLogger.log.debug(
        "Building authorization command",
    )

    return commandBytes
}

@Throws(ApiException::class)
public fun createRsaHandshake(publicKey: String, aesKeys: ByteArray): RawCommand {
    val key: PublicKey = try {
        // The PEM markers are stripped so only the Base64 body is decoded into X.509 public key
        // bytes.
        val obfuscatedPublicKey =
            "${publicKey.replace("-----BEGIN PUBLIC KEY-----","")}"
        val verifierKey = obfuscatedPublicKey.replace("-----END PUBLIC KEY-----","")
        val keyFactory = KeyFactory.getInstance("RSA")
        val keyBytes: ByteArray = Base64.decode(verifierKey, Base64.DEFAULT)
        keyFactory.generatePublic(X509EncodedKeySpec(keyBytes))
    } catch (e: NoSuchAlgorithmException) {
        AppLogger.log.exception(e, "createRsaEncryptedPacket failed")
        throw ApiException("Error while creating handshake command")
    } catch (e: InvalidKeySpecException) {
        AppLogger.log.exception(e, "createRsaEncryptedPacket failed")
        throw ApiException("Error while creating handshake command")
    }
    val commandBytes = try {
        if (key == null) {
            throw InvalidKeyException("Public key missing")
        }

        // PKCS#1 v1.5 padding limits the plaintext to the modulus size minus 11 bytes; a longer
        // aesKeys makes doFinal throw, which becomes ApiException below.
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val cipherText = cipher.doFinal(aesKeys)

        PayloadCodec.encodeFrame(cipherText, true, 2, 0)
    } catch (e: Exception) {
        AppLogger.log.exception(e, "Error while creating handshake command.")
        throw ApiException("Error while creating handshake command")
    }

    val waitFor = CommandWait.HANDSHAKE

    return RawCommand(commandBytes, waitFor)
}
