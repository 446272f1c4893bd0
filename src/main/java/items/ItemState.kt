package items

/** app.ui.menu.ItemState under the name the code imports. */
typealias ItemState = app.ui.menu.ItemState
