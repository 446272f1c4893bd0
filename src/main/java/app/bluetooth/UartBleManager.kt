/*
 * Drives the BLE link to the key box over a UART GATT service. It finds the write and notify
 * characteristics, enables notifications and starts the handshake, rebuilds incoming notifications
 * into messages, and encrypts, splits and writes outgoing commands. Incoming bytes gather in
 * pendingMessage until a terminator byte closes it; each closed message is checked against
 * packetNumber and then handed to a decrypt or init-vector step on the IO dispatcher. Commands
 * enter commandQueue through sendCommand2, which first drops queued commands they supersede. A
 * disconnect fails every queued command and resets the counters, characteristics and subscription
 * flag, so each connection starts fresh.
 */
package app.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.CountDownTimer
import android.os.ParcelUuid
import android.bluetooth.BluetoothGatt
import app.bluetooth.service.ParameterStore
import ble.command.AbstractCommand
import ble.command.PendingCommand
import ble.command.RawCommand
import ble.command.TypedCommand
import app.crypto.DecryptMessageLambda
import app.crypto.CommandWait
import app.crypto.PayloadCodec
import callbacks.ManagerCallback
import commands.CommandQueue
import exceptions.CommandCancelledException
import handlers.ResponseHandler
import requests.RequestState
import app.crypto.ValidateInitVectorLambda
import app.errors.ApiException
import app.logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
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
import androidx.databinding.ObservableField
import app.handshake.HandshakeResponse
import app.vehicle.VehicleField
import no.nordicsemi.android.ble.callback.DataReceivedCallback
import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.ble.observer.ConnectionObserver

class UartBleManager(
    context: Context,
    val appBridge: AppBridge,
    private val bleScanner: DeviceScanner,
    val realtimeDataProvider: ParameterStore
) : BleManager(context), ConnectionObserver, DataReceivedCallback {

    companion object {
        @JvmField
        val uartServiceUuid: ParcelUuid = ParcelUuid.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
        @JvmField
        val uartRxUuid: ParcelUuid = ParcelUuid.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
        @JvmField
        val uartTxUuid: ParcelUuid = ParcelUuid.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")
    }

    /**
     * TX characteristic; its notifications feed onDataReceived.
     */
    var readCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * RX characteristic that writeEncrypted writes chunks to.
     */
    var writeCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Packet number the next closed message must carry: 0 after a disconnect, then 1 to 255
     * repeating.
     */
    var packetNumber = 0
    var lastPacketTime: Long = 0L
    /**
     * Message being assembled from notifications; it is replaced by a new one once closed.
     */
    var pendingMessage: HandshakeResponse? = null
    var responseCallback: ((Boolean, Throwable?) -> Unit)? = null
    var timeoutTimer: CountDownTimer? = null

    override fun onDataReceived(device: BluetoothDevice, data: Data) {
        // Each pass fills one message. For example, [a, 69, b] closes a message holding [a, 69]
        // and carries [b] into a fresh one, while a trailing 69 ends the loop.
        var remaining = data.value
        while (remaining != null) {
            val active = this.pendingMessage
            // A closed message is never appended to, so every terminator leads to a new
            // HandshakeResponse.
            if (active == null || active.closed) {
                this.pendingMessage = HandshakeResponse()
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
                    // A wrong number means a packet was missed; the link is dropped and this
                    // message is not processed.
                    this.checkPacketNumber(target)
                } catch (e: Exception) {
                    AppLogger.logger.logException(e, "Packet lost - disconnecting")
                    disconnect().enqueue()
                    continue
                } finally {
                    // Runs whether or not the check passed, so the counter advances once per
                    // closed message; after 255 it goes to 1, not 0, so 0 only matches the first
                    // message of a connection.
                    this.packetNumber += 1
                    if (this.packetNumber == 256) {
                        this.packetNumber = 1
                    }
                }
                // Processing runs in its own coroutine, so onDataReceived does not wait for
                // decryption.
                if (target.isComplete()) {
                    CoroutineScope(Dispatchers.IO).launch {
                        ValidateInitVectorLambda(ManagerCallback(this@UartBleManager, 3), target).run()
                    }
                } else {
                    CoroutineScope(Dispatchers.IO).launch {
                        DecryptMessageLambda(ResponseHandler(5, target, this@UartBleManager), target).run()
                    }
                }
            }
        }
    }

    /** The key box must offer the Nordic UART service with its RX (write) and TX (notify) characteristics. */
    override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
        // Both characteristics are kept for initialize and writeEncrypted; a missing service or a
        // missing characteristic rejects the device.
        val service = gatt.getService(uartServiceUuid.uuid) ?: return false
        writeCharacteristic = service.getCharacteristic(uartRxUuid.uuid)
        readCharacteristic = service.getCharacteristic(uartTxUuid.uuid)
        return writeCharacteristic != null && readCharacteristic != null
    }

    /** Listens to the box's notifications, then starts the handshake by sending the session key. */
    override fun initialize() {
        // The callback is registered before enabling, and the handshake coroutine is launched only
        // in done, after notifications are on.
        setNotificationCallback(readCharacteristic).with(this)
        enableNotifications(readCharacteristic).done {
            CoroutineScope(Dispatchers.IO).launch { SendTempKeyCoroutine(this@UartBleManager)() }
        }.enqueue()
    }

    /**
     * Drops characteristics that belong to the old service table.
     */
    override fun onServicesInvalidated() {
        readCharacteristic = null
        writeCharacteristic = null
    }

    override fun log(level: Int, message: String) {
        AppLogger.logger.log(level, message)
    }

    fun subscribeToValues() {
        AppLogger.logger.debug("subscribeToValuesInternal()")
        // One request for each VehicleField that has a code; the code is truncated to a byte.
        for (domain in VehicleField.values()) {
            if (domain.code != null) {
                val id = domain.code ?: 0
                // Request frame: 0xC0, parameter id, 0
                val cmdData = ByteArray(3)
                cmdData[0] = (-64).toByte()
                cmdData[1] = id.toByte()
                // Sent through sendCommand2, so calling this again replaces still-queued requests
                // for the same field instead of adding more.
                sendCommand2(cmd = TypedCommand(cmdData, null, domain, CommandWait.ACK), resultCallback = null)
            }
        }
        // Set as soon as the requests are queued, not when they are acknowledged.
        this.subscribed.set(true)
    }

    fun writeEncrypted(cmd: AbstractCommand, resultCallback: ((Boolean, Throwable?) -> Unit)?) {
        AppLogger.logger.debug("writeEncryptedChar($cmd)")
        // RawCommand bytes are sent unchanged; every other command is encrypted and framed with
        // the next sequence number.
        val rawBytes = if (cmd is RawCommand) {
            cmd.bytes
        } else {
            val plainBytes = cmd.bytes
            // Rolling message counter that skips 0
            val next = (RequestState.sequence + 1).toByte()
            RequestState.sequence = next
            if (next == 0.toByte()) {
                RequestState.sequence = (next + 1).toByte()
            }
            val sequence = RequestState.sequence
            // Each crypto exception is wrapped in an ApiException, which reaches the caller of
            // writeEncrypted.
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
            PayloadCodec.encodeFrame(encrypted, false, 1, sequence)
        }
        val packetLength = rawBytes.size
        AppLogger.logger.debug("UartServiceData Packet length : $packetLength")
        // Split the packet into chunks of at most 20 bytes
        val chunks = ArrayList<ByteArray>()
        // For example, 45 bytes gives ceil(2.25) = 3 chunks of 20, 20 and 5 bytes; an empty packet
        // gives no chunks.
        val chunkCount = Math.ceil(packetLength.toFloat() / 20.0).toInt()
        for (i in 0 until chunkCount) {
            val offset = i * 20
            val size = Math.min(packetLength - offset, 20)
            val chunk = ByteArray(size)
            System.arraycopy(rawBytes, offset, chunk, 0, size)
            chunks.add(chunk)
        }
        // The atomic queue keeps the chunks of one packet together, with no other request of this
        // manager between them.
        val emit = beginAtomicRequestQueue()
        for (chunk in chunks) {
            val characteristic = this.writeCharacteristic
            // Uses the characteristic's own write type, or 2 when no characteristic is held.
            val writeType = characteristic?.writeType ?: 2
            val writeRequest = writeCharacteristic(characteristic, chunk, writeType)
            emit.add(writeRequest)
        }
        // Handlers are set on the whole queue, so success or failure is reported once per packet,
        // not per chunk.
        emit.done(WriteSuccessCallback(cmd, this, resultCallback))
        emit.fail(ResultCallback { result, error -> resultCallback?.invoke(result as Boolean, error) })
        emit.enqueue()
    }

    @Throws(ApiException::class)
    fun checkPacketNumber(message: HandshakeResponse) {
        // Throws instead of returning false so that onDataReceived can disconnect in its catch.
        if (message.packetNumber() != packetNumber) {
            throw ApiException("Expecting packet number: $packetNumber Received packet number: ${message.packetNumber()}")
        }
    }

    override fun onDeviceReady(device: BluetoothDevice) {
        AppLogger.logger.debug("onDeviceReady($device)")
    }

    /**
     * Marks the link authorized. Value subscriptions are sent only when pendingCount is positive,
     * and the link is dropped if the recorded id differs from the app's current car id.
     */
    fun handleConnected() {
        connectionState.set(ConnectionState.CONNECTED)
        if (pendingCount.get() > 0) {
            subscribeToValues()
        }
        if (connectedDeviceId.get() != appBridge.getDeviceState().carId) {
            disconnect().enqueue()
        }
    }

    override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) {
        AppLogger.logger.debug("onDeviceDisconnected($device, $reason)")
        connectionState.set(ConnectionState.DISCONNECTED)
        // Every queued command then gets a CommandCancelledException before the list is cleared,
        // so each waiting caller receives a result.
        RequestState.reset()
        val queue = commandQueue
        queue.processing.set(false)
        val pending = queue.pending
        for (entry in pending) {
            entry.resultCallback?.invoke(false, CommandCancelledException("CommandQueue explicitly cleared"))
        }
        pending.clear()
        queue.waiting.set(false)
        subscribed.set(false)
        // Zeroed so that the first message of the next connection must carry packet number 0.
        packetNumber = 0
        lastPacketTime = 0L
        readCharacteristic = null
        writeCharacteristic = null
    }

    fun sendCommand2(cmd: TypedCommand, resultCallback: ((Boolean, Throwable?) -> Unit)?) {
        AppLogger.logger.debug("sendCommand($cmd)")
        val queue = commandQueue
        val pending = queue.pending
        // A new command replaces any queued command of the same type or for the same parameter
        for (i in pending.size - 1 downTo 0) {
            try {
                val entry = pending[i]
                val type = cmd.type
                if (type != null && type == entry.command.type) {
                    entry.resultCallback?.invoke(false, CommandCancelledException("Command replaced with another of the same type"))
                    pending.removeAt(i)
                } else {
                    val domain = cmd.domain
                    if (domain != null && domain == entry.command.domain) {
                        entry.resultCallback?.invoke(false,
                            CommandCancelledException("Parameter request replaced with another of the same type"))
                        pending.removeAt(i)
                    }
                }
            } catch (e: Exception) {
                // A failing entry is logged and skipped; the new command is still queued.
                AppLogger.logger.logFailure(e, "Failed to replace duplicate in queue")
            }
        }
        // The new command goes to the end of the queue, after any entries that survived.
        pending.add(PendingCommand(cmd, resultCallback))
        queue.processNext()
    }

    override fun onDeviceFailedToConnect(device: BluetoothDevice, reason: Int) {
        AppLogger.logger.debug("onDeviceFailedToConnect($device, $reason)")
    }

    override fun onDeviceConnecting(device: BluetoothDevice) {
        AppLogger.logger.debug("onDeviceConnecting($device)")
    }

    override fun onDeviceDisconnecting(device: BluetoothDevice) {
        AppLogger.logger.debug("onDeviceDisconnecting($device)")
    }

    override fun onDeviceConnected(device: BluetoothDevice) {
        AppLogger.logger.debug("onDeviceConnected($device)")
    }

    /**
     * Car id recorded by DeviceScanner before connecting; handleConnected compares it with the
     * app's car id.
     */
    val connectedDeviceId = AtomicReference<Long?>(null)
    val subscribed = AtomicBoolean(false)
    /**
     * A positive value makes handleConnected call subscribeToValues.
     */
    val pendingCount = AtomicInteger(0)
    val commandQueue = CommandQueue(this)
    @get:JvmName("getConnectionHolder")
    val connectionState = ObservableField<ConnectionState>(ConnectionState.DISCONNECTED)

    /**
     * Exposes the private scanner given at construction.
     */
    fun deviceScanner(): DeviceScanner = bleScanner
}
