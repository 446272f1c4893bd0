/*
 * Checks that ConnectivityMonitor follows connectivity broadcasts. A registered callback hears
 * each change in order, and isConnected reflects the latest one. Once the last callback is
 * removed, nothing is delivered.
 */
package app.start

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import app.auth.ConnectivityMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** J30: the connectivity watch notices a lost and a regained connection. */
@RunWith(RobolectricTestRunner::class)
class ConnectivityMonitorTest {
    /**
     * NetworkInfo, its states and CONNECTIVITY_ACTION are deprecated platform APIs.
     */
    @Suppress("DEPRECATION")
    @Test
    fun connectionLossAndReturnAreNoticed() {
        val context = RuntimeEnvironment.getApplication()
        val monitor = ConnectivityMonitor(context)
        val seen = mutableListOf<Boolean>()
        val callback: (Boolean) -> Unit = { seen += it }
        monitor.addCallback(callback)
        val manager = shadowOf(context.getSystemService(ConnectivityManager::class.java))

        // Sets the shadow's active network, broadcasts the change and idles the main looper, so
        // the monitor's receiver has run before the next assertion.
        fun network(connected: Boolean) {
            manager.setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(
                    if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true,
                    if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
                )
            )
            context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idle()
        }

        network(false)
        assertFalse(monitor.isConnected())
        network(true)
        assertTrue(monitor.isConnected())
        // One callback per broadcast: first false, then true, and nothing else.
        assertEquals(listOf(false, true), seen)

        // With no callback left the receiver is unregistered: later changes reach nobody.
        monitor.removeCallback(callback)
        network(false)
        // Still two entries: the third change was not delivered.
        assertEquals(listOf(false, true), seen)
    }
}
