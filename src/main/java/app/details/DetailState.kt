package app.details

/** details.DetailState under the name the code imports. */
typealias DetailState = details.DetailState
