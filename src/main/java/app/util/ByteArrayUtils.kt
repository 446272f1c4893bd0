package app.util

/** Byte helpers for the key-box protocol. */
object ByteArrayUtils {
    @JvmStatic
    fun concat(a: ByteArray, b: ByteArray): ByteArray = a + b

    @JvmStatic
    fun toByteArray(list: List<Byte>?): ByteArray? = list?.toByteArray()

    @JvmStatic
    fun toHex(bytes: ByteArray?): String =
        bytes?.joinToString("") { String.format("%02X", it.toInt() and 0xFF) } ?: ""

    /** Hex text (any case, separators ignored) to bytes; null for null or odd-length text. */
    @JvmStatic
    fun fromHex(hex: String?): ByteArray? {
        val clean = hex?.filter { Character.digit(it, 16) >= 0 } ?: return null
        if (clean.length % 2 != 0) return null
        return ByteArray(clean.length / 2) { ((Character.digit(clean[it * 2], 16) shl 4) + Character.digit(clean[it * 2 + 1], 16)).toByte() }
    }
}
