package errors

/** Writing a command to the key box failed. */
class WriteError(message: String?) : Exception(message)
