package deficiency

/** app.ui.edit.CardState under the name the code imports. */
typealias DeficiencyItem = app.ui.edit.CardState
