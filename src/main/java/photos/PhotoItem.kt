package photos

/** app.ui.edit.PhotoItem under the name the code imports. */
typealias PhotoItem = app.ui.edit.PhotoItem
