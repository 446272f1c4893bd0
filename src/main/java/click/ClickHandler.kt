package click

/**
 * The bindings importing from this package (PhotoItemBinding, TripItemBinding, TripLinkBinding)
 * name the two data-binding click classes the other way round: here ClickHandler is the
 * View.OnClickListener built as ClickHandler(binding, sourceId).
 */
typealias ClickHandler = app.callbacks.ClickListener
