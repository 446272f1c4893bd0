/*
 * Builds byte frames and encrypted payloads, and its two methods share no state. encodeFrame
 * places the body in a zero-filled buffer, escapes it and sets start and end markers.
 * encryptPayload zero-pads the data, appends a CRC32 and encrypts the result with AES/CBC without
 * cipher padding.
 */
package app.crypto

import app.errors.ApiException
import app.keys.Keys
import app.security.KeyGenerator
import app.util.ByteArrayUtils

import java.util.zip.CRC32

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object PayloadCodec {
  @JvmStatic
  fun encodeFrame(body: ByteArray, wrapEscaped: Boolean, extraPadding: Int, type: Byte): ByteArray {
    val out = ByteArray(body.size + extraPadding + 2)
    out[0] = 0x00
    out[1] = type
    if (wrapEscaped) {
      out[2] = 0x00
    }
    // For a 4-byte body with extraPadding 2, out has 8 bytes and the body fills indices 3 to 6.
    System.arraycopy(body, 0, out, 1 + extraPadding, body.size)
    out[body.size + extraPadding + 1] = 0
    // Escape '\', 'S' and 'E' so that 'S' and 'E' only mark the start and end of the frame
    val escaped = ArrayList<Byte>()
    for (element in out) {
      when (element) {
        0x5C.toByte() -> {
          escaped.add(0x5C.toByte()); escaped.add(0x5C.toByte())
        }
        0x53.toByte() -> {
          escaped.add(0x5C.toByte()); escaped.add(0x73.toByte())
        }
        0x45.toByte() -> {
          escaped.add(0x5C.toByte()); escaped.add(0x65.toByte())
        }
        else -> escaped.add(element)
      }
    }
    // If toByteArray returns null, the unescaped buffer is used instead; either way the markers
    // overwrite its first and last bytes.
    val arr = ByteArrayUtils.toByteArray(escaped) ?: out
    arr[0] = 0x53
    arr[arr.size - 1] = 0x45
    return arr
  }

  @JvmStatic
  fun encryptPayload(data: ByteArray, type: Byte): ByteArray {
    if (data.isEmpty()) {
      throw ApiException("No data to encryption.")
    }
    val k = KeyGenerator.generate()
    val aesInit = ByteArray(16)
    Keys.initVector.copyInto(aesInit, 0, 0, 16)
    aesInit[0] = type
    // Pad so that the data plus the 4-byte CRC fills whole AES blocks
    var pad = 16 - (data.size + 4) % 16
    if (pad == 16) {
      pad = 0
    }
    var toBeEncrypted = data.copyOf(data.size + pad)
    val aes = ByteArrayUtils.concat(aesInit, toBeEncrypted)
    val crc = CRC32()
    crc.update(aes)
    val crcValue = crc.value
    // CRC32 of init vector and padded data, appended little-endian
    toBeEncrypted = ByteArrayUtils.concat(
            toBeEncrypted, byteArrayOf(
            (crcValue and 0xFFL).toByte(),
            ((crcValue and 0xFF00L) shr 8).toByte(),
            ((crcValue and 0xFF0000L) shr 16).toByte(),
            ((crcValue and 0x00FFFFFFL.inv()) shr 24).toByte()
    )
    )
    val rj = Cipher.getInstance("AES/CBC/NoPadding") ?: throw RuntimeException(
            "Failed to get Cipher!"
    )
    val key = SecretKeySpec(k, "AES")
    // Mode 1 is Cipher.ENCRYPT_MODE; the IV is aesInit, the same bytes the CRC covers ahead of the
    // data.
    rj.init(1, key, IvParameterSpec(aesInit))
    return rj.doFinal(toBeEncrypted)
  }
}
