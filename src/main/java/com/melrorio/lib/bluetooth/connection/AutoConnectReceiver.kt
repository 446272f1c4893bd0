/*
 * Broadcast receiver that starts a Bluetooth scan when Koin is running and the current settings
 * have autoconnect on. Both dependencies are looked up once from the global Koin container and
 * shared through the companion.
 */
package com.melrorio.lib.bluetooth.connection

import app.bluetooth.AppBridge
import app.bluetooth.service.BluetoothScanController
import org.koin.core.context.GlobalContext
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AutoConnectReceiver : BroadcastReceiver() {

    // Starts scanning when the session allows it and auto-connect is enabled
    override fun onReceive(context: Context?, intent: Intent?) {
        val bridge by settingsLazy
        // The && short-circuits, so bridge and its Koin lookup are touched only once a container
        // exists; GlobalContext.get() throws otherwise.
        if (GlobalContext.getOrNull() != null && bridge.currentSettings().autoconnect) {
            connectionManagerLazy.value.startScanning(true, true)
        }
    }

    companion object {
        val settingsLazy: Lazy<AppBridge> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GlobalContext.get().get<AppBridge>() }
        val connectionManagerLazy: Lazy<BluetoothScanController> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GlobalContext.get().get<BluetoothScanController>() }
    }
}
