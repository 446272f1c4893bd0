package responses

/** app.car.model.EmptyResponse under the name the code imports. */
typealias EmptyResponse = app.car.model.EmptyResponse
