package app.ui.event

/** Sends a value to the event's observers on the main thread (Event.k under the name the code calls). */
fun <T> Event<T>.emit(value: T?) = k(value)
