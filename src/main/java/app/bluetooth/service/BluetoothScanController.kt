package app.bluetooth.service

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import app.bluetooth.AppBridge
import app.bluetooth.ConnectionState
import app.bluetooth.UartBleManager
import app.logging.AppLogger
import com.melrorio.lib.bluetooth.connection.XMConnectionService

/**
 * The app's handle on the key-box connection: starts and stops [XMConnectionService] with the
 * active car's box, tells whether Bluetooth can be used, and keeps the live-value subscriptions.
 */
class BluetoothScanController(val context: Context, val appBridge: AppBridge, val bleManager: UartBleManager) {

    /** Told with the new Bluetooth on/off state. */
    val callbacks = ArrayList<((Any?) -> Unit)?>()

    fun addStatusListener(listener: (Any?) -> Unit) {
        if (!callbacks.contains(listener)) callbacks.add(listener)
    }

    fun removeStatusListener(listener: (Any?) -> Unit) {
        callbacks.remove(listener)
    }

    fun hasPermissions(): Boolean {
        val needed = if (Build.VERSION.SDK_INT >= 31) {
            listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        return needed.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    fun isBluetoothEnabled(): Boolean = Companion.isBluetoothEnabled()

    fun isLocationEnabled(): Boolean =
        LocationManagerCompat.isLocationEnabled(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    fun isReady(): Boolean = hasPermissions() && isBluetoothEnabled() && isLocationEnabled()

    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    fun restartAdapter() {
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return
        AppLogger.logger.info("Restarting bluetooth adapter")
        adapter.disable()
        adapter.enable()
    }

    /** Starts the service for the active car's box: it scans for the box and connects. */
    fun startScanning(foreground: Boolean, autoConnect: Boolean) {
        val state = appBridge.getDeviceState()
        val intent = Intent(context, XMConnectionService::class.java)
            .putExtra("CarId", state.carId)
            .putExtra("PublicId", state.publicId)
            .putExtra("PublicKey", state.publicKey)
            .putExtra("TempKey1", state.tempKey1)
            .putExtra("TempKey2", state.tempKey2)
            .putExtra("Foreground", foreground)
            .putExtra("AutoConnect", autoConnect)
        if (foreground && Build.VERSION.SDK_INT >= 26) context.startForegroundService(intent) else context.startService(intent)
    }

    /** Scans and connects when the active car has a box and Bluetooth can be used. */
    fun connectIfReady(force: Boolean, foreground: Boolean): Boolean {
        if (!isReady() || !appBridge.getDeviceState().hasDevice) return false
        if (force || bleManager.connectionState.get() != ConnectionState.CONNECTED) startScanning(foreground, false)
        return true
    }

    /** Stops scanning and drops the link; a permanent stop also leaves the foreground. */
    fun stopScanning(permanent: Boolean, done: (() -> Any?)?) {
        context.startService(
            Intent(context, XMConnectionService::class.java).putExtra("Stop", true).putExtra("PermanentStop", permanent)
        )
        done?.invoke()
    }

    fun stopService(permanent: Boolean, done: (() -> Any?)?) = stopScanning(permanent, done)

    /** A screen shows live values: they are asked from the box while anyone is subscribed. */
    fun addSubscriber() {
        if (bleManager.pendingCount.incrementAndGet() == 1 && !bleManager.subscribed.get() &&
            bleManager.connectionState.get() == ConnectionState.CONNECTED
        ) {
            bleManager.subscribeToValues()
        }
    }

    fun addSubscriber2() = addSubscriber()

    fun removeSubscriber() {
        if (bleManager.pendingCount.get() > 0) bleManager.pendingCount.decrementAndGet()
    }

    companion object {
        @Suppress("DEPRECATION")
        fun isBluetoothEnabled(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

        @Suppress("DEPRECATION")
        fun isBluetoothAvailable(): Boolean = BluetoothAdapter.getDefaultAdapter() != null
    }
}
