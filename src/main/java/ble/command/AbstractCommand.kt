/*
 * Base for written commands: it holds the raw bytes and the CommandWait mode, is serializable, and
 * prints as the class name with hex bytes and wait mode.
 */
package ble.command

import app.crypto.CommandWait
import app.util.ByteArrayUtils
import java.io.Serializable

abstract class AbstractCommand(val bytes: ByteArray, val waitFor: CommandWait) :
    Serializable {

    final override fun toString(): String {
        return "${javaClass.simpleName}(bytes=${ByteArrayUtils.toHex(bytes)}, waitFor=$waitFor)"
    }
}
