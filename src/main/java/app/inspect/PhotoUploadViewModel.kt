package app.inspect

/** The inspection's view model (inspect.InspectionViewModel) under the name the screen and the DI table use. */
typealias PhotoUploadViewModel = inspect.InspectionViewModel
