package app.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.CountDownTimer
import android.os.ParcelUuid
import app.bluetooth.service.ParameterStore
import ble.command.AbstractCommand
import ble.command.PendingCommand
import ble.command.RawCommand
import ble.command.TypedCommand
import bridge.AppBridge
import callbacks.ManagerCallback
import app.crypto.DecryptMessageLambda
import codec.MessageType
import app.crypto.PayloadCodec
import app.crypto.ValidateInitVectorLambda
import commands.CommandQueue
import coroutines.CoroutineLauncher
import coroutines.DispatcherProvider
import coroutines.ScopeFactory
import errors.ApiException
import exceptions.CommandCancelledException
import handlers.ResponseHandler
import logging.AppLogger
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.D_2
import no.nordicsemi.android.ble.x_2
import observers.ConnectionCallbacks
import packets.PacketData
import protocol.HandshakeResponse
import receivers.CommandSink
import requests.RequestState
import state.AvatarHolder
import text.ParcelUtils
import vehicle.VehicleField

/**
 * Owns the GATT link: reassembles incoming notifications into messages, checks their packet
 * numbers, encrypts and chunks outgoing commands, and queues commands so one of the same type or
 * parameter replaces the older.
 */
class UartBleManager(
    context: Context,
    val appBridge: AppBridge,
    bleScanner: DeviceScanner,
    val realtimeDataProvider: ParameterStore
) : BleManager(context), ConnectionCallbacks, CommandSink {

    companion object {
        @JvmField
        val uartServiceUuid: ParcelUuid = ParcelUuid.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
        @JvmField
        val uartRxUuid: ParcelUuid = ParcelUuid.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
        @JvmField
        val uartTxUuid: ParcelUuid = ParcelUuid.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")
    }

    var readCharacteristic: BluetoothGattCharacteristic? = null
    var writeCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Expected number of the next closed message. It is 0 after a disconnect, then counts 1..255
     * and wraps back to 1, so 0 is expected only once per connection.
     */
    var packetNumber = 0
    var lastPacketTime: Long = 0L
    var pendingMessage: HandshakeResponse? = null
    var responseCallback: ((Boolean, Any?) -> Unit)? = null
    var timeoutTimer: CountDownTimer? = null

    /**
     * One notification may hold part of a message, one whole message, or the end of one and the
     * start of the next. The loop keeps splitting until no bytes are left over.
     */
    override fun onNotificationReceived(device: BluetoothDevice, data: PacketData) {
        var remaining = data.bytes
        while (remaining != null) {
            val active = this.pendingMessage
            // An open message keeps collecting bytes across notifications. A new one is started
            // only when none exists or the last one was closed.
            if (active == null || active.closed) {
                this.pendingMessage = HandshakeResponse(4)
            }
            val target = this.pendingMessage
            if (target == null) continue
            if (target.closed) throw IllegalStateException("Can't add data to closed message.")
            // A byte of 69 ends a message; bytes after it belong to the next one
            var splitIndex = -1
            for (i in remaining.indices) {
                target.data!!.add(remaining[i])
                if (remaining[i] == 69.toByte()) {
                    target.closed = true
                    // A terminator that is the last byte leaves nothing over, so the loop ends
                    // after this message.
                    if (i != remaining.size - 1) {
                        splitIndex = i + 1
                        break
                    }
                }
            }
            remaining = if (splitIndex == -1) null else {
                remaining.copyOfRange(splitIndex, remaining.size)
            }
            if (target.closed) {
                try {
                    // Runs once per closed message, even when decryption is never reached.
                    this.checkPacketNumber(target)
                } catch (e: Exception) {
                    AppLogger.logger.logException(e, "Packet lost - disconnecting")
                    this.c().a()
                    continue
                } finally {
                    this.packetNumber += 1
                    if (this.packetNumber == 256) {
                        this.packetNumber = 1
                    }
                }
                // Both branches run on the IO dispatcher, so the loop can keep splitting the rest
                // of the notification meanwhile.
                if (target.isComplete()) {
                    CoroutineLauncher.launch(
                        ScopeFactory.create(DispatcherProvider.io),
                        ValidateInitVectorLambda(ManagerCallback(this, 3), target, null)
                    )
                } else {
                    CoroutineLauncher.launch(
                        ScopeFactory.create(DispatcherProvider.io),
                        DecryptMessageLambda(ResponseHandler(5, target, this), target, null)
                    )
                }
            }
        }
    }

    override fun log(level: Int, message: String) {
        AppLogger.logger.log(level, message)
    }

    fun subscribeToValues() {
        AppLogger.logger.debug("subscribeToValuesInternal()")
        for (domain in VehicleField.values()) {
            if (domain.value != null) {
                val id = domain.value ?: 0
                // Request frame: 0xC0, parameter id, 0
                val cmdData = ByteArray(3)
                cmdData[0] = (-64).toByte()
                cmdData[1] = id.toByte()
                sendCommand(cmd = TypedCommand(cmdData, null, domain, MessageType.ACK), resultCallback = null)
            }
        }
        // Set once every request is queued, not once any is answered.
        this.subscribed.set(true)
    }

    fun writeEncrypted(cmd: AbstractCommand, resultCallback: ((Boolean, Any?) -> Unit)?) {
        AppLogger.logger.debug("writeEncryptedChar($cmd)")
        // Raw commands go out unchanged and do not advance the message counter.
        val rawBytes = if (cmd is RawCommand) {
            cmd.bytes
        } else {
            val plainBytes = cmd.bytes
            // Rolling message counter that skips 0
            val next = (com.bumptech.glide.c_2.a + 1).toByte()
            com.bumptech.glide.c_2.a = next
            if (next == 0.toByte()) {
                com.bumptech.glide.c_2.a = (next + 1).toByte()
            }
            val sequence = com.bumptech.glide.c_2.a
            val encrypted = try {
                PayloadCodec.encryptPayload(plainBytes, sequence)
            } catch (e: NoSuchPaddingException) {
                throw ApiException("Error while encrypting message.", e)
            } catch (e: NoSuchAlgorithmException) {
                throw ApiException("Error while encrypting message.", e)
            } catch (e: InvalidAlgorithmParameterException) {
                throw ApiException("Error while encrypting message.", e)
            } catch (e: BadPaddingException) {
                throw ApiException("Error while encrypting message.", e)
            } catch (e: IllegalBlockSizeException) {
                throw ApiException("Error while encrypting message.", e)
            } catch (e: InvalidKeyException) {
                throw ApiException("Error while encrypting message.", e)
            }
            PayloadCodec.buildPacket(encrypted, false, 1, sequence)
        }
        val packetLength = rawBytes.size
        AppLogger.logger.debug(ParcelUtils.prefixed(packetLength, "UartServiceData Packet length : "))
        // Split the packet into chunks of at most 20 bytes
        val chunks = ArrayList<ByteArray>()
        // Example: a 45-byte packet gives ceil(2.25) = 3 chunks of 20, 20 and 5 bytes. An empty
        // packet gives no chunks.
        val chunkCount = Math.ceil(packetLength.toFloat() / 20.0).toInt()
        for (i in 0 until chunkCount) {
            val offset = i * 20
            val size = Math.min(packetLength - offset, 20)
            val chunk = ByteArray(size)
            System.arraycopy(rawBytes, offset, chunk, 0, size)
            chunks.add(chunk)
        }
        val emit = x_2()
        val m = b
        emit.g(m)
        for (chunk in chunks) {
            val characteristic = this.writeCharacteristic
            // 2 is BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT. It is used when no write
            // characteristic is set, as after a disconnect.
            val writeType = characteristic?.writeType ?: 2
            val writeRequest = D_2(characteristic, chunk, chunk.size, writeType)
            writeRequest.h(m)
            emit.h(writeRequest)
        }
        emit.e = WriteSuccessCallback(cmd, this, resultCallback)
        emit.f = WriteFailureCallback(resultCallback)
        emit.a()
    }

    @Throws(ApiException::class)
    fun checkPacketNumber(message: HandshakeResponse) {
        // The caller advances the counter whether or not this throws.
        if (message.packetNumber() != packetNumber) {
            throw ApiException(androidx.constraintlayout.widget.j_2.f(packetNumber,
                "Expecting packet number: ", message.packetNumber(), " Received packet number: "))
        }
    }

    override fun onDeviceReady2(device: BluetoothDevice) {
        AppLogger.logger.debug("onDeviceReady($device)")
    }

    fun handleConnected() {
        connectionState.update(ConnectionState.CONNECTED)
        // Values are subscribed only while something is waiting on them.
        if (pendingCount.get() > 0) {
            subscribeToValues()
        }
        if (connectedDeviceId.get() != appBridge.session().deviceId) {
            c().a()
        }
    }

    /**
     * Pending callbacks are told of the cancellation before the list is cleared. Resetting the
     * packet number makes the next connection expect 0 again.
     */
    override fun onDeviceDisconnected2(device: BluetoothDevice, reason: Int) {
        AppLogger.logger.debug("onDeviceDisconnected($device, $reason)")
        connectionState.update(ConnectionState.DISCONNECTED)
        RequestState.reset()
        val queue = commandQueue
        queue.processing.set(false)
        val pending = queue.pending
        for (entry in pending) {
            entry.callback?.invoke(false, CommandCancelledException("CommandQueue explicitly cleared"))
        }
        pending.clear()
        queue.waiting.set(false)
        subscribed.set(false)
        packetNumber = 0
        lastPacketTime = 0L
        readCharacteristic = null
        writeCharacteristic = null
    }

    fun sendCommand(cmd: TypedCommand, resultCallback: ((Boolean, Any?) -> Unit)?) {
        AppLogger.logger.debug("sendCommand($cmd)")
        val queue = commandQueue
        val pending = queue.pending
        // A new command replaces any queued command of the same type or for the same parameter
        for (i in pending.size - 1 downTo 0) {
            try {
                val entry = pending[i]
                val type = cmd.type
                // A type match wins. The parameter is compared only when the types differ or the
                // new command has no type.
                if (type != null && type == entry.command.type) {
                    entry.callback?.invoke(false, CommandCancelledException("Command replaced with another of the same type"))
                    pending.removeAt(i)
                } else {
                    val domain = cmd.domain
                    if (domain != null && domain == entry.command.domain) {
                        entry.callback?.invoke(false,
                            CommandCancelledException("Parameter request replaced with another of the same type"))
                        pending.removeAt(i)
                    }
                }
            } catch (e: Exception) {
                AppLogger.logger.logFailure(e, "Failed to replace duplicate in queue")
            }
        }
        // The new command always goes to the end of the queue, whatever was removed.
        pending.add(PendingCommand(cmd, resultCallback))
        queue.processNext()
    }

    override fun onDeviceFailedToConnect2(device: BluetoothDevice, reason: Int) {
        AppLogger.logger.debug("onDeviceFailedToConnect($device, $reason)")
    }

    override fun onDeviceConnecting2(device: BluetoothDevice) {
        AppLogger.logger.debug("onDeviceConnecting($device)")
    }

    override fun onDeviceDisconnecting2(device: BluetoothDevice) {
        AppLogger.logger.debug("onDeviceDisconnecting($device)")
    }

    override fun onDeviceConnected2(device: BluetoothDevice) {
        AppLogger.logger.debug("onDeviceConnected($device)")
    }

    val connectedDeviceId = AtomicReference<Long?>(null)
    val subscribed = AtomicBoolean(false)
    val pendingCount = AtomicInteger(0)
    val commandQueue = CommandQueue(this)
    val connectionState = AvatarHolder<ConnectionState>(ConnectionState.DISCONNECTED)
}
