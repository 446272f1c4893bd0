package ble.command

import app.crypto.CommandWait
import app.vehicle.VehicleField
import app.commands.RequestKey

/**
 * Command we write to and know its type
 */
class TypedCommand(
    bytes: ByteArray,
    val type: RequestKey?,
    val domain: VehicleField?,
    waitFor: CommandWait,
) : AbstractCommand(bytes, waitFor)
