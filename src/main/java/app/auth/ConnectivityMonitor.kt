/*
 * Holds connectivity-change callbacks and keeps one ConnectivityReceiver registered for the
 * CONNECTIVITY_CHANGE broadcast while at least one callback is held. The receiver is registered
 * when the first callback is added and unregistered when a removal empties the list, so add and
 * remove calls must pair up. If registration fails, the error is logged and the callback is still
 * added.
 */
package app.auth

import android.content.Context
import android.net.ConnectivityManager
import app.receiver.ConnectivityReceiver
import app.logging.AppLogger

class ConnectivityMonitor(private val context: Context) {
    val connectivityManager: Lazy<ConnectivityManager> = lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    val callbacks = kotlin.collections.mutableListOf<(kotlin.Boolean) -> kotlin.Unit>()

    private val receiver = ConnectivityReceiver(this)

    fun addCallback(callback: (kotlin.Boolean) -> kotlin.Unit) {
        if (callbacks.isEmpty()) {
            try {
                val intentFilter = android.content.IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
                (this.context).registerReceiver(this.receiver, intentFilter)
            } catch (exception: java.lang.Exception) {
                AppLogger.error("Failed to register connectivity receiver")
            }
        }

        callbacks.add(callback)
    }

    fun isConnected(): kotlin.Boolean {
        // Returns false when there is no active network.
        return connectivityManager.value.activeNetworkInfo?.isConnected == true
    }

    fun removeCallback(callback: (kotlin.Boolean) -> kotlin.Unit) {
        // Removes one matching entry; a lambda must be the same instance that was passed to
        // addCallback to match.
        callbacks.remove(callback)
        if (callbacks.isEmpty() && this.receiver != null) {
            try {
                (this.context).unregisterReceiver(this.receiver)
            } catch (exception: java.lang.Exception) {
                AppLogger.error("Failed to unregister connectivity receiver")
            }
        }
    }
}
