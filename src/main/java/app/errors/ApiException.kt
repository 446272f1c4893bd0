package app.errors

/** A failure of the app's own protocol (a response or packet lacking what it must hold). */
class ApiException @JvmOverloads constructor(message: String?, cause: Throwable? = null) : Exception(message, cause)
