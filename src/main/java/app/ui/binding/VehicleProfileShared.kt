package app.ui.binding

import app.car.db.VehicleProfile

/** Whether the car is shared by several drivers (its "nonExclusive" capability): then its lock can be worked from the inspection. */
internal val VehicleProfile.shared: Boolean get() = !nonExclusiveMissing
