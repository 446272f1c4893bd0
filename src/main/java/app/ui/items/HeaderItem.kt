package app.ui.items

/** A log book day header (app.trips.TripGroupHeader) under the name the adapters import. */
typealias HeaderItem = app.trips.TripGroupHeader
