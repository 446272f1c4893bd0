package callback

/** app.callbacks.ClickHandler under the name the code imports. */
typealias ClickHandler = app.callbacks.ClickHandler
