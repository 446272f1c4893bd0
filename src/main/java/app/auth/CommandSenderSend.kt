package app.auth

import app.commands.CarCommand

/** CommandSender.sendCommand under the name the inspect screen calls. */
fun CommandSender.send(carId: Long, command: CarCommand, callback: ((CommandResult, Throwable?) -> Unit)?) =
    sendCommand(carId, command, callback)
