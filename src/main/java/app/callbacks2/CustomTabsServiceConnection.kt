package app.callbacks2

import android.content.ComponentName
import android.content.Context
import android.os.RemoteException
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import com.prirotor.app.app.MainActivity

/**
 * Mode 0 fills the fallback client slot. Any other mode fills the primary slot and its intent
 * builder.
 */
class CustomTabsServiceConnection(
    private val activity: MainActivity,
    private val mode: Int
) : androidx.browser.customtabs.CustomTabsServiceConnection() {

    var appContext: Context? = null

    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        when (mode) {
            0 -> {
                val activity = this.activity
                activity.fallbackCustomTabs = client
                // A RemoteException here is ignored, so the client stays stored even if the binder
                // call fails.
                try {
                    client.warmup(0L)
                } catch (exception: RemoteException) {
                }

                client.newSession(CustomTabsCallback())
            }
            else -> {
                val activity = this.activity
                activity.primaryCustomTabs = client
                try {
                    client.warmup(0L)
                } catch (exception: RemoteException) {
                }

                // Only the primary connection keeps what z returns, as customTabIntentBuilder.
                activity.customTabsSession = client.newSession(CustomTabsCallback())
            }
        }
    }

    /**
     * Clears only the fields this mode set. The primary mode also drops the intent builder built
     * from it.
     */
    override fun onServiceDisconnected(name: ComponentName) {
        when (mode) {
            0 -> {
                val activity = this.activity
                activity.fallbackCustomTabs = null
            }
            else -> {
                val activity = this.activity
                activity.primaryCustomTabs = null
                activity.customTabsSession = null
            }
        }
    }
}
