package app.ui.items

/** One log book entry, header or row (app.trips.TripItem), under the name the adapters import. */
typealias ListItem = app.trips.TripItem
