package ble.command

import app.crypto.CommandWait
import vehicle.VehicleField
import protocol.RequestKey

/**
 * Command we write to and know its type
 */
internal class TypedCommand(
    bytes: ByteArray,
    val type: RequestKey?,
    val domain: VehicleField?,
    waitFor: CommandWait,
) : AbstractCommand(bytes, waitFor)
