package app.errors

/** Raised for a server answer that the sign-in and PUK screens handle on their own. */
class ConfirmationRequiredException(message: String? = null) : Exception(message)
