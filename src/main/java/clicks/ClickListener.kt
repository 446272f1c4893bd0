package clicks

/** app.callbacks.ClickListener under the name the code imports. */
typealias ClickListener = app.callbacks.ClickListener
