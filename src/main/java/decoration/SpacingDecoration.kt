package decoration

/** app.ui.common.SpacingDecoration under the name the code imports. */
typealias SpacingDecoration = app.ui.common.SpacingDecoration
