package app.bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import app.bluetooth.service.ParameterStore
import app.bluetooth.service.locked
import app.state.TriState
import app.commands.CarCommand
import app.crypto.CommandWait
import app.vehicle.VehicleField
import ble.command.TypedCommand
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.keybox.KeyBoxStandIn

/** J25: scan result to connection, RSA/AES handshake, encrypted commands and live values. */
@RunWith(RobolectricTestRunner::class)
class UartBleManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val box = KeyBoxStandIn()
    private val bridge = KeyBoxGatt.Bridge(app, box)
    private val scanner = DeviceScanner(app)
    private val store = ParameterStore(app)
    private val manager = UartBleManager(app, bridge, scanner, store)
    private var rescans = 0

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        scanner.listener = object : ConnectionContract { override fun startScanning() { rescans++ } }
    }

    private fun connect() {
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        KeyBoxGatt.attach(device, box)
        manager.connectedDeviceId.set(5L)
        manager.connect(device).useAutoConnect(false).enqueue()
    }

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    @Test
    fun handshakeThenLockAndLiveValues() {
        var refreshed = 0
        store.addListener(object : app.bluetooth.service.ParameterListener { override fun onRefresh() { refreshed++ } })
        manager.pendingCount.set(1)
        connect()
        waitFor { manager.connectionState.get() == ConnectionState.CONNECTED }
        assertEquals(ConnectionState.CONNECTED, manager.connectionState.get())
        assertTrue(box.authorized)
        assertEquals(0x0F.toByte(), box.identifiedDriver!![0])
        waitFor { store.getOrCreateState(5L).values[VehicleField.ODOMETER_KILOMETERS] != null }
        assertEquals(42000L, store.getOrCreateState(5L).values[VehicleField.ODOMETER_KILOMETERS])
        assertEquals(TriState.TRUE, store.getOrCreateState(5L).locked)
        assertTrue(refreshed > 0)

        var result: Boolean? = null
        val unlock = CarCommand.UNLOCK
        manager.sendCommand2(TypedCommand(byteArrayOf(unlock.type.code.toByte(), 1, unlock.value!!.toByte()),
            unlock.type, null, CommandWait.ACK)) { ok, _ -> result = ok }
        waitFor { result != null }
        assertEquals(true, result)
        assertFalse(box.locked)
    }

    @Test
    fun failedHandshakeScansAgain() {
        box.failHandshake = true
        connect()
        waitFor { rescans > 0 }
        assertEquals(1, rescans)
        assertFalse(box.authorized)
        assertEquals(ConnectionState.DISCONNECTED, manager.connectionState.get())
    }
}
