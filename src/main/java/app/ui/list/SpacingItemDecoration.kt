package app.ui.list

/** app.ui.common.SpacingDecoration under the name the code imports. */
typealias SpacingItemDecoration = app.ui.common.SpacingDecoration
