package com.melrorio.lib.bluetooth.connection

import android.Manifest
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import app.bluetooth.AppBridge
import app.bluetooth.ConnectionState
import app.bluetooth.DeviceScanner
import app.bluetooth.KeyBoxGatt
import app.bluetooth.UartBleManager
import app.bluetooth.service.BluetoothScanController
import app.bluetooth.service.ParameterStore
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.bind
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.keybox.KeyBoxStandIn

/** J25: the foreground service scans for the car's box, connects, shakes hands, shows it. */
@RunWith(RobolectricTestRunner::class)
class XMConnectionServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val box = KeyBoxStandIn()

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    @Test
    fun scansConnectsAndShakesHandsWithTheBox() {
        // A new process: an earlier test's connection attempt does not throttle this one.
        XMConnectionService.sessionStartMillis.set(0)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_FINE_LOCATION)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        val bridge = KeyBoxGatt.Bridge(app, box)
        val ble = module {
            single { bridge } bind AppBridge::class
            single { DeviceScanner(app) }
            single { ParameterStore(app) }
            single { UartBleManager(app, get(), get(), get()) }
            single { BluetoothScanController(app, get(), get()) }
        }
        // The app may have started Koin already: the key box's parts are then laid over its own.
        if (GlobalContext.getOrNull() == null) startKoin { modules(ble) } else loadKoinModules(ble)
        val state = bridge.getDeviceState()
        val intent = Intent(app, XMConnectionService::class.java).putExtra("CarId", state.carId)
            .putExtra("PublicId", state.publicId).putExtra("PublicKey", state.publicKey)
            .putExtra("TempKey1", state.tempKey1).putExtra("Foreground", true)
        val service = Robolectric.buildService(XMConnectionService::class.java, intent).create().startCommand(0, 1).get()

        val scanner = shadowOf(adapter.bluetoothLeScanner)
        assertEquals(1, scanner.scanCallbacks.size)
        val device = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(device).setName("BOX-5")
        KeyBoxGatt.attach(device, box)
        scanner.scanCallbacks.first().onScanResult(1, ScanResult(device, null, -50, 0L))

        waitFor { service.bleManager.connectionState.get() == ConnectionState.CONNECTED }
        assertEquals(ConnectionState.CONNECTED, service.bleManager.connectionState.get())
        assertTrue(box.authorized)
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertTrue(shown.any { it.extras.getCharSequence("android.title") == app.getString(com.prirotor.app.R.string.connected_notification_title) })
    }
}
