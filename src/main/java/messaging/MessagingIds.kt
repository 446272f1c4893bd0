package messaging

import android.content.res.Resources
import android.graphics.drawable.AdaptiveIconDrawable
import android.os.Build
import java.util.concurrent.atomic.AtomicInteger

/** Request codes for notification intents, and the check that an icon id can be a notification icon. */
object MessagingIds {
    @JvmField
    val counter = AtomicInteger((System.currentTimeMillis() % Int.MAX_VALUE).toInt())

    /** False for a missing resource and, on API 26, for an adaptive icon (it would crash the system UI). */
    @JvmStatic
    fun hasResource(resources: Resources, id: Int): Boolean {
        if (Build.VERSION.SDK_INT != 26) return true
        return try {
            resources.getDrawable(id, null) !is AdaptiveIconDrawable
        } catch (e: Resources.NotFoundException) {
            false
        }
    }
}
