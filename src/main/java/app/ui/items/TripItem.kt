package app.ui.items

/** app.trips.TripItem under the name the code imports. */
typealias TripItem = app.trips.TripItem
