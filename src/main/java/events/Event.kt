package events

/** app.ui.event.Event under the name the code imports. */
typealias Event<T> = app.ui.event.Event<T>
