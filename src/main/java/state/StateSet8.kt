package state

import app.state.TriState

/** The eight two-bit door states of a DOORS_BITWISE value, lowest bits first. */
data class StateSet8(
    val frontLeft: TriState,
    val rearLeft: TriState,
    val frontRight: TriState,
    val rearRight: TriState,
    val trunk: TriState,
    val leftSide: TriState,
    val frontLid: TriState,
    val rightSide: TriState
) {
    /** A side counts as open when either of its doors is. */
    val left get() = if (frontLeft == TriState.TRUE || rearLeft == TriState.TRUE) TriState.TRUE else frontLeft
    val right get() = if (frontRight == TriState.TRUE || rearRight == TriState.TRUE) TriState.TRUE else frontRight

    fun doorsOpen() = listOf(frontLeft, frontRight, rearLeft, rearRight, leftSide, rightSide).any { it == TriState.TRUE }
    fun anyOpen() = doorsOpen() || trunk == TriState.TRUE || frontLid == TriState.TRUE
}
