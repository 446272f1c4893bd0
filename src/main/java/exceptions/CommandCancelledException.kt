package exceptions

/** A queued BLE command that was dropped before it was written. */
class CommandCancelledException(message: String) : Exception(message)
