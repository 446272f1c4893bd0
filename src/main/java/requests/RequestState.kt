package requests

/** Counter of the encrypted messages the app writes to the key box (1..255, never 0). */
object RequestState {
    @JvmStatic
    @Volatile
    var sequence: Byte = 0

    /** A new connection counts from the start again. */
    @JvmStatic
    fun reset() {
        sequence = 0
    }
}
