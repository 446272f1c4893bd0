/*
 * Sends car commands over BLE when the car is the connected device and the command is not
 * GSM-only, and through the REST repository otherwise. Each send marks its command type as in
 * flight for a timeout that depends on the path. getCommandState hands out one ObservableBoolean
 * per car and command type, which scheduleCommandTimeout raises and later lowers on the main
 * looper.
 */
package app.auth

import android.os.Handler
import android.os.Looper
import app.bluetooth.ConnectionState
import app.bluetooth.UartBleManager
import app.car.lambdas.RemoteRepository
import app.channels.SetupActionLambda
import app.commands.CarCommand
import app.commands.RequestKey
import androidx.databinding.ObservableBoolean
import app.crypto.CommandWait
import app.format.registerCallback
import app.logging.AppLogger
import app.puk.callbacks.ResponseHandler
import ble.command.TypedCommand
import com.prirotor.app.entity.rest.CommandBodyModel

class CommandSender(
    private val repository: RemoteRepository,
    private val bleManager: UartBleManager,
) {
    /**
     * Maps car id to command type to flag; entries are created on first request and never removed.
     */
    private val inFlightStates = hashMapOf<Long, HashMap<RequestKey, ObservableBoolean>>()
    val callbacks = arrayListOf<((CommandResult, Throwable?) -> Unit)?>()

    init {
        bleManager.connectionState.registerCallback(SetupActionLambda(this, 6))
    }

    fun getCommandState(carId: Long, commandType: RequestKey): ObservableBoolean =
        (inFlightStates[carId]?: hashMapOf())
            .apply {
                inFlightStates[carId] = this
            }.let { carCommands ->
                (carCommands[commandType]?: ObservableBoolean(false)).apply {
                    carCommands[commandType] = this
                }
            }

    fun sendCommand(carId: Long, userCommand: CarCommand, callback: ((CommandResult, Throwable?) -> Unit)?) {
        // All three conditions are needed for BLE; anything else, including a disconnected car,
        // goes over GSM.
        if ((bleManager.connectedDeviceId.get() == carId
                    && bleManager.connectionState.get() == ConnectionState.CONNECTED)
            && !userCommand.type.gsmOnly
        ) {
            AppLogger.logger.debug("Sending $userCommand to $carId via BLE")
            // The frame is code byte, 0x01, value byte. toByte keeps the low 8 bits, so 300 is
            // sent as 44, and a null value throws here.
            val command = TypedCommand(
                byteArrayOf(userCommand.type.code.toByte(), 0x01, userCommand.value!!.toByte()),
                userCommand.type,
                null,
                CommandWait.ACK
            )
            // The BLE result is mapped to SUCCESS or FAILURE, then the callback is dropped from
            // callbacks.
            bleManager.sendCommand2(command) { success, e -> callback?.invoke(if (success) CommandResult.SUCCESS else CommandResult.FAILURE, e); callbacks.remove(callback) }
            scheduleCommandTimeout(carId, userCommand.type, userCommand.bleTimeoutSeconds)
        } else {
            AppLogger.logger.debug("Sending $userCommand to $carId via GSM")
            repository.sendCoreCommand(
                CommandBodyModel(carId, userCommand.type.code.toString(), userCommand.value?.toLong(), null), ResponseHandler(3, callback, this),
                false
            )
            scheduleCommandTimeout(carId, userCommand.type, userCommand.gsmTimeoutSeconds)
        }
        callbacks.add(callback)
    }

    fun scheduleCommandTimeout(carId: Long, commandType: RequestKey, timeoutSeconds: Long) {
        // A zero or negative timeout leaves the flag untouched.
        if (timeoutSeconds <= 0) {
            return
        }
        getCommandState(carId, commandType).set(true)
        // The flag drops after the timeout whatever the command's own result; for example, 30
        // seconds gives 30,000 ms.
        Handler(Looper.getMainLooper()).postDelayed({
            getCommandState(carId, commandType).set(false)
        }, timeoutSeconds * 1000)
    }
}
