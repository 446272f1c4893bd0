package app.car.lambdas

/** The task a token refresh answers (RequestTask2), under the name the REST executor uses. */
typealias TokenRefreshRequestTask = RequestTask2
