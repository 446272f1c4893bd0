package app.errors

/** A failure reported by a service, with its error code when it gave one. */
class ServiceException(val code: Long?, message: String?) : Exception(message) {
    constructor(message: String?) : this(null, message)
}
