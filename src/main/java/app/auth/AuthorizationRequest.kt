package app.auth

/** Reads the stored login into [AuthorizationProvider.currentAuthorization], then runs [onFinished]. */
fun AuthorizationProvider.request(onFinished: () -> Unit) = fetchCurrentAuthorization2(onFinished)
