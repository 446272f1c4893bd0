package com.prirotor.app.start

import android.app.NotificationManager
import android.content.Context
import app.auth.AppSettings
import app.auth.ConnectivityMonitor
import app.car.lambdas.RemoteRepository
import com.prirotor.app.R
import com.prirotor.app.app.MainActivity
import com.prirotor.app.app.PrirotorApp
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J1: with ServiceDefinition in, Koin holds the app's beans (one of each single). */
@RunWith(RobolectricTestRunner::class)
class AppBeansTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun applicationStartsKoinAndCreatesTheChannels() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is PrirotorApp)
        val koin = GlobalContext.get()
        assertSame(app, koin.get<Context>())
        assertSame(koin.get<ConnectivityMonitor>(), koin.get<ConnectivityMonitor>())
        assertNotNull(koin.get<AppSettings>())
        assertNotNull(koin.get<RemoteRepository>())
        val manager = app.getSystemService(NotificationManager::class.java)
        listOf(
            R.string.push_channel_id, R.string.push_stop_channel_id, R.string.push_alarm_channel_id,
            R.string.connected_notification_channel, R.string.connected_hidden_notification_channel,
            R.string.background_notification_channel
        ).forEach { assertNotNull(manager.getNotificationChannel(app.getString(it))) }
    }
}
