package app.events

/** The one-shot event (app.ui.event.Event) under the name the dashboard imports. */
typealias Event<T> = app.ui.event.Event<T>
