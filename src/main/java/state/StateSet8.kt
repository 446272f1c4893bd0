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
)
