package app.bluetooth

/** State of the link to the key box; CONNECTED only once the handshake is done. */
enum class ConnectionState { DISCONNECTED, CONNECTING, CONNECTED }

/** The active car's key box as the app knows it: which box to look for and its keys. */
data class DeviceState(
    val carId: Long?,
    val hasDevice: Boolean,
    val carName: String?,
    val publicId: String?,
    val publicKey: String?,
    val tempKey1: String?,
    val tempKey2: String?,
)
