package app.items

/** A menu/popup item (app.ui.menu.ItemState) under the name the dashboard imports. */
typealias ItemState = app.ui.menu.ItemState
