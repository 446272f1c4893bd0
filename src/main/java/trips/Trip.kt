package trips

/** app.trips.TripItem under the name the code imports. */
typealias Trip = app.trips.TripItem
