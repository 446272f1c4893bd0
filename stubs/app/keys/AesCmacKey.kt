// Stand-in for Tink's AesCmacKey, its parameters view and the ID-requirement variants (Tink is not
// served here), under the names PushNotifier's merged Tink builder imports.
package app.keys

import app.bytes.KeyMaterial

class AesCmacKey(
    val parameters: AesCmacSpec,
    val keyMaterial: KeyMaterial,
    val outputPrefix: KeyMaterial,
    val idRequirement: Int?,
)

class AesCmacSpec(val keySize: Int, val variant: KeyIdVariant)

enum class KeyIdVariant { NO_ID, ID_MARKER_ZERO, ID_MARKER_ONE }
