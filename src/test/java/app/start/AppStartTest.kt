/*
 * Checks the app's startup under Robolectric. The application object must be PrirotorApp, and
 * Koin's global context must serve that same object as Context and as Application. The app's beans
 * must resolve, and each notification channel must exist.
 */
package app.start

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import app.auth.AppSettings
import app.auth.ConnectivityMonitor
import app.car.lambdas.RemoteRepository
import com.prirotor.app.R
import com.prirotor.app.app.PrirotorApp
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J1: Android creates PrirotorApp, which starts Koin with itself as the context and the app's beans, and creates the channels. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun applicationStartsKoinAndCreatesTheChannels() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric builds the application class declared in the manifest, so this checks which
        // class that is.
        assertTrue(app is PrirotorApp)
        val koin = GlobalContext.get()
        assertSame(app, koin.get<Context>())
        assertSame(app, koin.get<Application>())
        // The app's beans from ServiceDefinition, a single built once.
        assertSame(koin.get<ConnectivityMonitor>(), koin.get<ConnectivityMonitor>())
        assertNotNull(koin.get<AppSettings>())
        assertNotNull(koin.get<RemoteRepository>())
        val manager = app.getSystemService(NotificationManager::class.java)
        // Each channel id is a string resource. getNotificationChannel returns null for a channel
        // that was never created, so any missing channel fails the test.
        listOf(
            R.string.push_channel_id, R.string.push_stop_channel_id, R.string.push_alarm_channel_id,
            R.string.connected_notification_channel, R.string.connected_hidden_notification_channel,
            R.string.background_notification_channel
        ).forEach { assertNotNull(manager.getNotificationChannel(app.getString(it))) }
    }
}
