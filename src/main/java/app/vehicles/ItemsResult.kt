package app.vehicles

import app.trips.TripItem

/** The log book entry selected on the dashboard, as its map observer reads it. */
typealias ItemsResult = TripItem
