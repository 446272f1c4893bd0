package Y5

typealias CarLocation = app.car.model.CarLocation
