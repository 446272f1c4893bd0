package click

/**
 * The binding-side click callback (app.callbacks.ClickHandler) under the name the bindings of this
 * package implement; see ClickHandler.kt here.
 */
typealias ClickListener = app.callbacks.ClickHandler
