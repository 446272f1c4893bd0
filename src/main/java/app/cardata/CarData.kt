package app.cardata

/** The car's capabilities (storage's model). */
typealias CarCapabilities = app.car.capabilities.CarCapabilities

/** The body of an update answer. */
typealias EmptyResponse = app.car.model.EmptyResponse
