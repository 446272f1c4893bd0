package app.auth

/** Outcome of a car command, over BLE or the server. */
enum class CommandResult { SUCCESS, FAILURE }
