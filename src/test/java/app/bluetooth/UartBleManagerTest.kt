/*
 * Runs UartBleManager against KeyBoxGatt with a box set to fail the handshake. It connects through
 * the Robolectric Bluetooth shadows and idles the main looper until the scanner has been asked to
 * scan again. It then checks that there was exactly one rescan, that the box did not authorize,
 * and that the manager ended up disconnected.
 */
package app.bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import app.bluetooth.service.ParameterStore
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.keybox.KeyBoxStandIn

/** J25: a key box that fails the handshake is dropped and scanned for again (the working handshake: CarCommandsTest). */
@RunWith(RobolectricTestRunner::class)
class UartBleManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val box = KeyBoxStandIn()
    private val bridge = KeyBoxGatt.Bridge(app, box)
    private val scanner = DeviceScanner(app)
    private val store = ParameterStore(app)
    /**
     * The manager gets the same bridge, scanner and store that the test controls.
     */
    private val manager = UartBleManager(app, bridge, scanner, store)
    /**
     * Counts how often the scanner was told to start scanning; it is the only sign of a rescan.
     */
    private var rescans = 0

    @Before
    fun setUp() {
        // Without these permissions the Bluetooth calls would be refused under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Replaces the scanner's listener, so a rescan is only counted and no scan is started.
        scanner.listener = object : ConnectionContract { override fun startScanning() { rescans++ } }
    }

    private fun connect() {
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        // The GATT interceptor has to be in place before connect opens GATT.
        KeyBoxGatt.attach(device, box)
        // Matches car 5 in the bridge's DeviceState.
        manager.connectedDeviceId.set(5L)
        manager.connect(device).useAutoConnect(false).enqueue()
    }

    /**
     * Polls for up to 10 seconds, moving the main looper on by 200 ms each round so that posted
     * GATT callbacks and timers run. It returns quietly on timeout and leaves the assertions to
     * report the failure.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS)
            // The short sleep gives work off the main thread time to post its results.
            Thread.sleep(5)
        }
    }

    @Test
    fun failedHandshakeScansAgain() {
        // Must be set before connecting, because the handshake starts as soon as the link is
        // ready.
        box.failHandshake = true
        connect()
        waitFor { rescans > 0 }
        // Exactly one: a second rescan would mean the failure was handled more than once.
        assertEquals(1, rescans)
        assertFalse(box.authorized)
        // After the failed handshake the link is dropped, not left CONNECTING.
        assertEquals(ConnectionState.DISCONNECTED, manager.connectionState.get())
    }
}
