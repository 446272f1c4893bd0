package B

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationManagerCompat

typealias NotificationBuilder = app.notification.NotificationBuilder

/** NotificationManagerCompat as the push services create it. */
class NotificationHelper(context: Context) {
    private val manager = NotificationManagerCompat.from(context)

    fun notify(id: Int, notification: Notification) = manager.notify(id, notification)
}
