package status

/** details.DetailState (a status row) under the name the code imports. */
typealias StatusItem = details.DetailState
