// Stand-in for Tink's AesCmacParameters and its Variant (Tink is not served here), under the names
// PushNotifier's merged Tink builder imports.
package app.crypto

class AesCmacParameters(val keySize: Int, val tagSize: Int, val variant: AesCmacVariant)

enum class AesCmacVariant { TINK, CRUNCHY, LEGACY, NO_PREFIX }
