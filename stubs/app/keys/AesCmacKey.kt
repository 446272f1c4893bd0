// Stand-in for Tink's AesCmacKey, its parameters view and the ID-requirement variants (Tink is not
// served here), under the names PushNotifier's merged Tink builder imports.
package app.keys

class AesCmacKey

class AesCmacSpec(val keySize: Int, val variant: KeyIdVariant)

enum class KeyIdVariant { NO_ID, ID_MARKER_ZERO, ID_MARKER_ONE }
