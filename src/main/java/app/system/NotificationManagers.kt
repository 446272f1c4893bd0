package app.system

import android.app.NotificationManager
import android.content.Context

/** The system NotificationManager of a context. */
object NotificationManagers {
    @JvmStatic
    fun get(context: Context): NotificationManager? = context.getSystemService(NotificationManager::class.java)
}
