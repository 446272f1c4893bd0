package app.state

/** A yes/no vehicle state that may also be unknown (not reported). */
enum class TriState {
    TRUE, FALSE, UNKNOWN;

    companion object {
        /** The state of a two-bit field: 0 no, 1 yes, anything else unknown. */
        fun fromValue(value: Int): TriState = when (value) {
            0 -> FALSE
            1 -> TRUE
            else -> UNKNOWN
        }
    }
}
