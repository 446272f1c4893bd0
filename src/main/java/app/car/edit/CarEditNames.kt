package app.car.edit

import app.car.db.VehicleProfile

// The car profile's members under the names the edit form (CarEditFormLoader, CarEditParkingItem,
// CarEditSummaryItem) reads them by. Each row's CarEditFieldItem id tells which car field it
// edits; the shown text is the profile's display value of that field, the hint its raw value.

/** Model name (the row writes fullModelName). */
internal val VehicleProfile.licensePlate get() = fullModelName

/** Registration plate (the row writes registrationId). */
internal val VehicleProfile.color get() = registrationId

/** Parking place name (the parking place dropdown). */
internal val VehicleProfile.address get() = parkingPlaceName

/** Parking space number (the row writes parkingSpace). */
internal val VehicleProfile.city get() = parkingSpace

/** Current fuel state ("60 % | 500 km"), a read-only row. */
internal val VehicleProfile.footer get() = fuelValue

/** Fuel name with its range (the fuel type dropdown). */
internal val VehicleProfile.summary get() = fuelOutput

/** Tank: shown "30 l / 50 l", edited capacity in litres. */
internal val VehicleProfile.notes get() = fuelRange
internal val VehicleProfile.tag get() = fuelCapacity
internal val VehicleProfile.fuelUnit: CharSequence get() = "l"

/** Consumption: shown with its unit, edited as the number. */
internal val VehicleProfile.tooltip: CharSequence? get() = consumption?.let { consumptionText }
internal val VehicleProfile.prefix get() = consumption
internal val VehicleProfile.speedUnit: CharSequence get() = "l/100km"

/** Refuelling can be entered for this car (the log book's add-cost page). */
internal val VehicleProfile.shared get() = online

/** The add-cost query appended to the log book address. */
internal val VehicleProfile.region get() = version

/** Current EV state ("80 % | 320 km"), tinted while charging. */
internal val VehicleProfile.rangeText get() = fillingValue
internal val VehicleProfile.premium get() = unlockedMultipleTenants

/** Battery range: shown "320 km / 400 km", edited maximum in km. */
internal val VehicleProfile.durationText get() = fillingRange
internal val VehicleProfile.bodyText get() = range
internal val VehicleProfile.distanceUnit: CharSequence get() = "km"

/** Battery capacity: shown "50 kWh", edited as the number. */
internal val VehicleProfile.dateText get() = evCapacity
internal val VehicleProfile.valueText get() = batteryCapacity
internal val VehicleProfile.energyUnit: CharSequence get() = "kWh"

/** The parking place's position: a place with a known position is not picked from the list. */
internal val VehicleProfile.homeLocation get() = parkingPlaceLocation
