/*
 * Handles push messages from the Firebase messaging service in one of two ways. A message with a
 * notification payload is shown as a system notification that opens MainActivity with the
 * message's extras. A data-only message is parsed into car id, timestamp, location and property
 * list and passed to the parameter store. Collaborators are resolved lazily from the service
 * locator on first use, and new push tokens are saved and then sent on while an authorization
 * exists.
 */
package com.prirotor.app.service

import app.notification.NotificationBuilder
import androidx.core.app.NotificationManagerCompat
import app.notifications.ListTypeToken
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
import messaging.RemoteMessage
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.gson.Gson
import com.prirotor.app.R
import com.prirotor.app.app.MainActivity
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri

class GmsNotificationService : FirebaseMessagingService() {
    private val deviceRegistry: RemoteRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 0))
    private val appConfig: AppBridge by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 1))
    private val session: AuthorizationProvider by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 2))
    private val tokenStore: AppSettings by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 3))
    private val pushProcessor: ParameterStore by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 4))
    private val gson: Gson by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 5))

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AppLogger.instance.info("GMS onMessageReceived: $remoteMessage (data: ${remoteMessage.data.mapToString()})")

        // The let block ends with notify(), which returns Unit, so the elvis branch below runs
        // only when the message has no notification payload.
        remoteMessage.notification?.let { safeNotification ->
            val notificationIntent = remoteMessage.toIntent()

            // With request code 0 and FLAG_UPDATE_CURRENT, a later message reuses the same pending
            // intent with fresh extras. FLAG_ONE_SHOT lets it fire once, and FLAG_IMMUTABLE stops
            // its holder from altering the intent.
            val pendingContentIntent = Intent(this, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                putExtras(notificationIntent)
            }.let { intent ->
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }

            val channelId = safeNotification.channelId ?: getString(R.string.push_channel_id)
            val notification = NotificationBuilder(this, channelId).apply {
                this.notification.icon = R.drawable.ic_stat_notify_img

                contentTitle = NotificationBuilder.limitCharSequenceLength(safeNotification.title ?: "Car Club")
                contentText = NotificationBuilder.limitCharSequenceLength(safeNotification.body)

                setFlag(Notification.FLAG_AUTO_CANCEL, true)
                setDefaults(Notification.DEFAULT_ALL)

                contentIntent = pendingContentIntent

                // Every branch sets high priority. Only the alarm channel also sets the lock_flat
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

            // Because the id is always 0, each new notification replaces the previous one instead
            // of stacking.
            NotificationManagerCompat.from(this).notify(0, notification)
        } ?: try {
            // A missing or non-numeric idCar ends the method here, without calling the store or
            // logging anything.
            val idCar = remoteMessage.data["idCar"]?.toLongOrNull() ?: return

            // The value is scaled by 1000, so "90" becomes 90000. An unparsable value becomes null
            // rather than failing.
            val dataTime = remoteMessage.data["dataTime"]?.toLongOrNull()?.times(1000)
            val location = remoteMessage.data["location"]?.let { json -> gson.fromJson(json, CarLocation::class.java) }
            val properties = remoteMessage.data["properties"]?.let { json ->
                val type = ListTypeToken().type

                gson.fromJson<List<app.car.model.CarProperty>>(json, type)
            }

            pushProcessor.updateParameters(idCar, properties, location, null, null, dataTime)
        } catch (e: Exception) {
            AppLogger.instance.error(e, "Failed to process push data")
        }
    }

    override fun onNewToken(token: String) {
        // The token is stored before the session check, so it is kept even while signed out.
        tokenStore.setPushId(token)

        if (session.currentAuthorization != null) deviceRegistry.markNotificationRead(token, NotificationIdCallback(0))
    }
}
