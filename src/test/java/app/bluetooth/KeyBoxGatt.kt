/*
 * Connects a KeyBoxStandIn to a Robolectric BluetoothDevice so that UartBleManager can run over
 * it. When the app opens GATT to the device, the interceptor builds the UART service, wraps the
 * manager's callback and relays every write to the box. Each answer from the box goes back through
 * the main looper as a notification on the tx characteristic. The Bridge supplies the car data the
 * manager asks for: car 5, holding the box's public key and seed.
 */
package app.bluetooth

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.os.Handler
import android.os.Looper
import java.util.UUID
import org.robolectric.Shadows.shadowOf
import standin.keybox.KeyBoxStandIn

/**
 * Puts the key-box stand-in behind a Robolectric BluetoothDevice: its GATT offers the UART
 * service, every chunk the app writes goes to the box and the box's answers come back as
 * notifications. The Nordic manager does all the rest.
 */
object KeyBoxGatt {
    /** The app's side as the BLE layer asks it: car 5 with the stand-in's box and its keys. */
    class Bridge(context: Context, box: KeyBoxStandIn) : AppBridge(context) {
        /**
         * Car id 5 must match the id the test sets on connectedDeviceId, and the key and seed come
         * from the same box that will check the handshake.
         */
        private val state = DeviceState(5L, true, "Octavia", "BOX-5", box.publicKeyPem, box.seed, null)
        override fun getUnlockIntent() = null
        override fun getLockIntent() = null
        override fun getDeviceState() = state
        /**
         * A fixed guid, so every run sends the same device identity.
         */
        override fun getMobileDeviceGuid() = "0F0E0D0C0B0A09080706050403020100"
        override fun getLocale() = java.util.Locale.ENGLISH
    }

    /**
     * Must be called before connect(); the interceptor only takes effect on the device's next GATT
     * connection.
     */
    fun attach(device: BluetoothDevice, box: KeyBoxStandIn) {
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val service = BluetoothGattService(UartBleManager.uartServiceUuid.uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
            // The app writes its chunks to rx; the box answers through notifications on tx.
            val rx = BluetoothGattCharacteristic(UartBleManager.uartRxUuid.uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
            val tx = BluetoothGattCharacteristic(UartBleManager.uartTxUuid.uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
            // The descriptor gives the manager's descriptor write on tx a target; that write comes
            // back through onDescriptorWrite below.
            tx.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE or BluetoothGattDescriptor.PERMISSION_READ))
            service.addCharacteristic(rx)
            service.addCharacteristic(tx)
            val shadow = shadowOf(gatt)
            shadow.addDiscoverableService(service)
            // Without this, the shadow would refuse to enable notifications on tx.
            shadow.allowCharacteristicNotification(tx)
            // The callback the manager registered is kept so that the wrapper can still reach it.
            val app = shadow.gattCallback
            val main = Handler(Looper.getMainLooper())
            // The connection, discovery, descriptor and MTU callbacks are passed on unchanged;
            // only onCharacteristicWrite adds anything.
            shadow.setGattCallback(object : BluetoothGattCallback() {
                override fun onConnectionStateChange(g: BluetoothGatt, status: Int, state: Int) =
                    app.onConnectionStateChange(g, status, state)
                override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
                override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) =
                    app.onDescriptorWrite(g, d, status)
                override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(g, mtu, status)
                override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                    // The box handles the chunk at once and may return zero or more replies.
                    val replies = box.receive(c.value)
                    // The write is acknowledged before any reply so that the manager sees the
                    // order a real link would give.
                    app.onCharacteristicWrite(g, c, status)
                    // Each reply is a separate posted notification, delivered in order whenever
                    // the test idles the main looper.
                    replies.forEach { reply -> main.post { app.onCharacteristicChanged(g, tx, reply) } }
                }
            })
            // Posted rather than run directly, so the connected state (status success, state 2)
            // arrives after connectGatt has returned.
            main.post { shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, 2) }
        }
    }
}
