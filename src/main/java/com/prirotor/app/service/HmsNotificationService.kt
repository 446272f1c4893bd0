/*
 * Handles push messages from the Huawei messaging service and splits them on the notification's
 * title and body. When both are absent, the data map is parsed into car id, timestamp, location
 * and property list for the parameter store. Otherwise a system notification is posted that opens
 * MainActivity, with every data entry copied in as a string extra. Collaborators come lazily from
 * the service locator, and new tokens are saved and then sent on while an authorization exists.
 */
package com.prirotor.app.service

import app.notification.NotificationBuilder
import androidx.core.app.NotificationManagerCompat
import app.notifications.FeatureListTypeToken
import app.notifications.NotificationIdCallback
import app.notifications.ServiceLocatorLambda
import app.bluetooth.AppBridge
import app.car.model.CarLocation
import app.logging.AppLogger
import app.bluetooth.service.ParameterStore
import app.format.mapToString
import app.auth.AuthorizationProvider
import app.auth.AppSettings
import app.car.lambdas.RemoteRepository
import com.google.gson.Gson
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.prirotor.app.R
import com.prirotor.app.app.MainActivity
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Bundle

class HmsNotificationService : HmsMessageService() {
    private val deviceRegistry: RemoteRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 6))
    private val appConfig: AppBridge by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 7))
    private val session: AuthorizationProvider by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 8))
    private val tokenStore: AppSettings by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 9))
    private val pushProcessor: ParameterStore by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 10))
    private val gson: Gson by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 11))

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AppLogger.instance.info("HMS onMessageReceived: $remoteMessage (data: ${remoteMessage.dataOfMap.mapToString()})")

        // The base handler runs before any local handling.
        super.onMessageReceived(remoteMessage)

        val dataOfMap = remoteMessage.dataOfMap

        // A null notification also leaves both sides null. So the data path covers messages with
        // no notification and those whose notification has neither title nor body, even if it
        // names a channel.
        if ((remoteMessage.notification?.title == null) && (remoteMessage.notification?.body == null)) {
            try {
                // A missing or non-numeric idCar returns here, which skips the store and logs
                // nothing.
                val idCar = dataOfMap["idCar"]?.toLongOrNull() ?: return
                // The value is scaled by 1000, so "90" becomes 90000. An unparsable value gives
                // null.
                val dataTime = dataOfMap["dataTime"]?.toLongOrNull()?.times(1000)
                val location = dataOfMap["location"]?.let { gson.fromJson(it, CarLocation::class.java) }
                val properties = dataOfMap["properties"]?.let {
                    val type = FeatureListTypeToken().type

                    gson.fromJson<List<app.car.model.CarProperty>>(it, type)
                }

                pushProcessor.updateParameters(idCar, properties, location, null, null, dataTime)
            } catch (e: Exception) {
                // Bad JSON in location or properties ends up here, and no parameters are updated.
                AppLogger.instance.error(e, "Failed to process push data")
            }
        } else {
            val extras = Bundle().apply {
                // Each data entry becomes a string extra, so idCar=42 gives the extra "idCar" with
                // the value "42". The bundle is wrapped in an Intent so that putExtras can copy it
                // onto the launch intent.
                dataOfMap.forEach { (key, value) -> putString(key, value) }
            }

            // The branch test guarantees a notification here, since a null one would have taken
            // the data path.
            val title = remoteMessage.notification.title
            val body = remoteMessage.notification.body
            val notificationChannelId = remoteMessage.notification.channelId

            val notificationIntent = Intent().apply { putExtras(extras) }

            // With request code 0 and FLAG_UPDATE_CURRENT, later messages reuse one pending intent
            // with fresh extras. FLAG_ONE_SHOT lets it fire once, and FLAG_IMMUTABLE stops its
            // holder from altering the intent.
            val pendingContentIntent = Intent(this, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                putExtras(notificationIntent)
            }.let { intent ->
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }

            val channelId = notificationChannelId ?: getString(R.string.push_channel_id)
            val notification = NotificationBuilder(this, channelId).apply {
                this.notification.icon = R.drawable.ic_stat_notify_img

                contentTitle = NotificationBuilder.limitCharSequenceLength(title ?: "Car Club")
                contentText = NotificationBuilder.limitCharSequenceLength(body)

                setFlag(Notification.FLAG_AUTO_CANCEL, true)
                setDefaults(Notification.DEFAULT_ALL)

                contentIntent = pendingContentIntent

                // Every branch sets high priority, and the alarm channel also sets the lock_flat
                // raw sound.
                when (channelId) {
                    getString(R.string.push_stop_channel_id) -> {
                        priority = Notification.PRIORITY_HIGH
                    }
                    getString(R.string.push_alarm_channel_id) -> {
                        priority = Notification.PRIORITY_HIGH
                        setSound(Uri.parse("android.resource://${packageName}/raw/lock_flat"))
                    }
                    else -> {
                        priority = Notification.PRIORITY_HIGH
                    }
                }

                visibility = Notification.VISIBILITY_PUBLIC
            }.build()

            // Because the id is always 0, each posted notification replaces the one before it.
            NotificationManagerCompat.from(this).notify(0, notification)
        }
    }

    override fun onNewToken(token: String) {
        // The token is saved first, so it is kept even when no authorization exists to send it on.
        tokenStore.setPushId(token)

        if (session.currentAuthorization != null) deviceRegistry.markNotificationRead(token, NotificationIdCallback(1))
    }
}
