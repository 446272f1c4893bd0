package push

/** app.ui.edit.CardState under the name the code imports. */
typealias CardState = app.ui.edit.CardState
