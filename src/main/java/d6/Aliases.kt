package d6

/** The REST answer and body types CarApi names: car capabilities, the empty request body, the plain answer. */
typealias a_2 = app.car.capabilities.CarCapabilities

typealias b_2 = app.car.model.EmptyBodyModel

typealias c_2 = app.car.model.EmptyResponse
