package app.car.lambdas

/** Which authorization a request runs under; the REST executor passes it to each token refresh. */
enum class AuthType { Generic }
