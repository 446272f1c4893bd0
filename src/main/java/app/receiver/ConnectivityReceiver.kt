package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import app.auth.ConnectivityMonitor

/**
 * The connectivity receiver of [ConnectivityMonitor] (SystemEventReceiver's type 8, which stays
 * out of the build with that R8-merged class): on each connectivity change it tells the monitor's
 * callbacks whether the phone is connected now.
 */
class ConnectivityReceiver(@JvmField val target: ConnectivityMonitor) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        onConnectivityChangedForAuth(intent)
    }

    @Suppress("DEPRECATION")
    private fun onConnectivityChangedForAuth(intent: Intent?) {
        val monitor = target
        monitor.callbacks.forEach { callback ->
            callback?.invoke(
                (monitor.connectivityManager.value as ConnectivityManager).activeNetworkInfo?.isConnected == true
            )
        }
    }
}
