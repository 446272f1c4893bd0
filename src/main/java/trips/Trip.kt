package trips

/** A log book ride/refueling row (app.trips.TripRow), as TripItemBinding binds it. */
typealias Trip = app.trips.TripRow
