package app.car.lambdas

/** app.commands.CarCommand under the name the code imports. */
typealias CarCommand = app.commands.CarCommand
