package app.login.auth

/** app.commands.CarCommand under the name the code imports. */
typealias CarCommand = app.commands.CarCommand
