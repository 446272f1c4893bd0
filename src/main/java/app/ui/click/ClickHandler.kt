package app.ui.click

/** app.callbacks.ClickHandler under the name the code imports. */
typealias ClickHandler = app.callbacks.ClickHandler
