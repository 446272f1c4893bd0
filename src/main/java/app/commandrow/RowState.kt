package app.commandrow

/** The command row state (two command slots) under the name the car info builder imports. */
typealias RowState = app.ui.edit.RowState
