package push

import android.content.Intent
import app.push.PushPayload

/**
 * Reads the push message that opened the app from the intent's extras (the message's data, put
 * there by the notification's content intent). Null when the intent carries no push data.
 */
object PushMessageParser {
    fun parse(intent: Intent): PushPayload? {
        val extras = intent.extras ?: return null
        val type = extras.getString("type")
        val carId = extras.getString("idCar")?.toLongOrNull()
        if (type == null && carId == null) return null
        return PushPayload(type, carId)
    }
}
