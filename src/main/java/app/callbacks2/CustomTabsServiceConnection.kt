/*
 * Binds MainActivity to a Custom Tabs browser service and keeps the resulting client on the
 * activity. Mode 0 fills the fallback slot, and any other mode fills the primary slot together
 * with its session. On connection, the binder is turned into a service interface, wrapped in a
 * CustomTabsClient, warmed up and given a new session; on disconnection, the same slots are
 * cleared. An application context must be set through a before the service connects.
 */
package app.callbacks2

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.support.customtabs.ICustomTabsService
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsSupport
import com.prirotor.app.app.MainActivity

class CustomTabsServiceConnection(
    private val activity: MainActivity,
    private val mode: Int
) : ServiceConnection {

    /**
     * Backing storage for a; if it is still null, onServiceConnected throws.
     */
    var appContext: Context? = null

    /** The application context, as MainActivity hands it over before binding. */
    var a: Context?
        get() = appContext
        set(value) {
            appContext = value
        }

    fun handleConnection(name: ComponentName, client: CustomTabsClient) {
        when (mode) {
            0 -> {
                val activity = this.activity
                activity.fallbackCustomTabs = client
                try {
                    // A warmup RemoteException is ignored, so a session is still created.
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

                // Only this mode keeps the new session on the activity.
                activity.customTabsSession = client.newSession(CustomTabsCallback())
            }
        }
    }

    override fun onServiceConnected(name: ComponentName, binder: IBinder?) {
        if (appContext == null) {
            throw IllegalStateException("Custom Tabs Service connected before an applicationcontext has" +
                    " been provided.")
        } else {
            // Use the local service object if available, otherwise wrap the binder in a proxy
            val result: ICustomTabsService?
            if (binder == null) {
                // A null binder gives a null service, which is still handed to newClient.
                result = null
            } else {
                // An in-process binder yields its local object directly; a remote one is wrapped
                // in a proxy by Stub.asInterface.
                val localInterface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService")
                if (localInterface != null && localInterface is ICustomTabsService) {
                    result = localInterface
                } else {
                    result = ICustomTabsService.Stub.asInterface(binder)
                }
            }
            val connection = CustomTabsSupport.newClient(result, name, appContext)
            handleConnection(name, connection)
        }
    }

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
