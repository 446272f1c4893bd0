/*
 * Drives the handshake after each encrypted write, choosing the step by kind: 1 follows the key
 * exchange, 0 follows authorization, and any other value follows driver identification. When key
 * exchange succeeds, AuthorizeCoroutine is launched on the IO dispatcher. When authorization
 * succeeds, the identification command is sent. A failure in either of those two steps restarts
 * scanning. Identification always ends in handleConnected, whatever its result.
 */
package app.bluetooth

import app.logging.AppLogger
import app.commands.RequestKey
import app.crypto.CommandWait
import ble.command.TypedCommand
import app.util.ByteArrayUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles 3 states during connection (exchange keys, authorize, identify). if false it will scan
 * again
 */
internal class HandshakeCallback(private val owner: UartBleManager, private val kind: Int) :
    Function2<Boolean, Throwable?, Unit> {
    override fun invoke(result: Boolean, error: Throwable?) {
        val logger = AppLogger.logger
        when (kind) {
            0 -> {
                logger.logInfo("authorize success: $result")
                if (result) {
                    logger.logInfo("identifyDriver()")
                    val installationId = owner.appBridge.getMobileDeviceGuid()
                    if (!installationId.isNullOrBlank()) {
                        val idBytes = ByteArrayUtils.fromHex(installationId)
                        // 28-byte identification command: header 104, length 16, then the id
                        val command = ByteArray(28)
                        command[0] = 104
                        command[1] = 16
                        // If fromHex returns null, 16 zero bytes are copied instead, and bytes 18
                        // to 27 stay zero. The id must have at least 16 bytes, otherwise arraycopy
                        // throws.
                        System.arraycopy(idBytes ?: ByteArray(16), 0, command, 2, 16)
                        logger.logInfo(
                            "Building driver identification command - ${ByteArrayUtils.toHex(command)}"
                        )
                        owner.writeEncrypted(
                            TypedCommand(command, RequestKey.IDENTIFY_DRIVER, null, CommandWait.ACK),
                            HandshakeCallback(owner, 2)
                        )
                    } else {
                        logger.logInfo("Mobile device GUID is missing, won't identify driver")
                        owner.handleConnected()
                    }
                } else {
                    // A failed authorization restarts device scanning instead of retrying.
                    owner.deviceScanner().startScan()
                }
            }

            1 -> {
                logger.logInfo("exchangeKeys success: $result")
                if (result) {
                    logger.logInfo("authorize()")
                    // Each call creates a new scope whose job nothing keeps or cancels, so
                    // authorization runs on its own after this callback returns.
                    CoroutineScope(Dispatchers.IO).launch { AuthorizeCoroutine(owner)() }
                } else {
                    owner.deviceScanner().startScan()
                }
            }

            else -> {
                logger.logInfo("identifyDriver success: $result")
                // We don't care if identify driver fails, we just try to work further
                owner.handleConnected()
            }
        }
    }
} // HandshakeCallback
