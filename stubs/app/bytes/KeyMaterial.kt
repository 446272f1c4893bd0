// Stand-in for Tink's SecretBytes/Bytes (Tink is not served here); PushNotifier's AES-CMAC key
// builder (a Tink copy merged into it) names it app.bytes.KeyMaterial.
package app.bytes

class KeyMaterial(val data: ByteArray) {
    companion object {
        @JvmStatic
        fun create(bytes: ByteArray): KeyMaterial = KeyMaterial(bytes.clone())
    }
}
