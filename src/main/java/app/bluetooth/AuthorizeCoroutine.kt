/*
 * Builds and sends the authorization step of the connection handshake. It reads the installation
 * id and two temporary keys through the owner's app bridge and converts them from hex. It wraps
 * the output of buildAuthCommand in an AUTHORIZE command that waits for an ACK and writes it
 * encrypted. HandshakeCallback kind 0 receives the write result and either continues with driver
 * identification or rescans.
 */
package app.bluetooth

import app.auth2.buildAuthCommand
import app.crypto.CommandWait
import ble.command.TypedCommand
import app.logging.AppLogger
import app.commands.RequestKey
import app.util.ByteArrayUtils
import java.security.InvalidKeyException

internal class AuthorizeCoroutine(
    private val owner: UartBleManager,
) {
    @Suppress("RedundantSuspendModifier", "UNUSED")
    suspend operator fun invoke() {
        val installationId = owner.appBridge.getMobileDeviceGuid() ?: ""
        val bridge = owner.appBridge
        // The state is fetched twice: tempKey1 comes from the first snapshot and tempKey2 from the
        // second.
        val firstState = bridge.getDeviceState()
        val secondState = bridge.getDeviceState()
        val logger = AppLogger.logger
        val tempKey1 = firstState.tempKey1
        val tempKey2 = secondState.tempKey2
        // Only whether each key is present is logged here, and only the key byte counts below.
        logger.logInfo(
            "buildAuthorizationCommand; RAW; installationId: $installationId, tempKey1 present: " +
                "${tempKey1 != null}, tempKey2 present: ${tempKey2 != null}"
        )
        var command: TypedCommand? = null
        try {
            val idBytes = ByteArrayUtils.fromHex(installationId)
            val key1Bytes = if (tempKey1 == null) null else ByteArrayUtils.fromHex(tempKey1)
            val key2Bytes = if (tempKey2 == null) null else ByteArrayUtils.fromHex(tempKey2)
            logger.logInfo(
                "buildAuthorizationCommand; PROCESSED; installationIdBytes: ${ByteArrayUtils.toHex(idBytes)}" +
                    ", tempKey1Bytes: ${key1Bytes?.size}, tempKey2Bytes: ${key2Bytes?.size}"
            )
            command = TypedCommand(
                buildAuthCommand(idBytes, key1Bytes, key2Bytes),
                RequestKey.AUTHORIZE,
                null,
                CommandWait.ACK
            )
        } catch (e: InvalidKeyException) {
            AppLogger.logger.logCritical(e, "CRITICAL ERROR - Authorization message not built.")
        }
        // A null command means an InvalidKeyException stopped the build, so nothing is written, no
        // callback runs and no new scan starts.
        if (command != null) {
            owner.writeEncrypted(command, HandshakeCallback(owner, 0))
        }
    }
} // AuthorizeCoroutine
