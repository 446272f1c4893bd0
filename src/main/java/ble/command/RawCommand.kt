package ble.command

import app.crypto.CommandWait

/** Command written as it is, not encrypted (the RSA handshake). */
class RawCommand(bytes: ByteArray, waitFor: CommandWait) : AbstractCommand(bytes, waitFor)
