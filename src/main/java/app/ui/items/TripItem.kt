package app.ui.items

/** A log book ride/refueling row (app.trips.TripRow) under the name the code imports. */
typealias TripItem = app.trips.TripRow
