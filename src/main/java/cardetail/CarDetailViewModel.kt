package cardetail

/** The car detail view model under the name the car detail screen imports. */
typealias CarDetailViewModel = app.car.edit.CarDetailViewModel
