package app.fcm

import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import org.json.JSONArray

/**
 * The notification fields of an FCM message (its "gcm.n." keys, also read under the older
 * "gcm.notification." prefix), as showNotification reads them.
 */
class PushMessage(val data: Bundle) {

    fun getString(key: String): String? = data.getString(key) ?: data.getString(key.replace("gcm.n.", "gcm.notification."))

    fun hasFlag(key: String): Boolean = getString(key).let { it == "1" || it.toBoolean() }

    fun getInteger(key: String): Int? = getString(key)?.toIntOrNull()

    /** The text of key, or the string resource its "_loc_key" names, formatted with "_loc_args". */
    fun getLocalizedString(resources: Resources, packageName: String, key: String): String? {
        getString(key)?.let { return it }
        val locKey = getString(key + "_loc_key") ?: return null
        val id = resources.getIdentifier(locKey, "string", packageName)
        if (id == 0) return null
        val args = getString(key + "_loc_args")?.let { json -> JSONArray(json).let { a -> Array<Any>(a.length()) { a.optString(it) } } }
        return if (args == null) resources.getString(id) else resources.getString(id, *args)
    }

    fun getTimestamp(): Long? = getString("gcm.n.event_time")?.toLongOrNull()

    fun getVibratePattern(): LongArray? = getString("gcm.n.vibrate_timings")?.let { json ->
        runCatching { JSONArray(json).let { a -> LongArray(a.length()) { a.getLong(it) } } }.getOrNull()
    }

    /** Colour, on and off milliseconds of "gcm.n.light_settings", or null when absent or invalid. */
    fun getLightSettings(): IntArray? = getString("gcm.n.light_settings")?.let { json ->
        runCatching { JSONArray(json).let { intArrayOf(Color.parseColor(it.getString(0)), it.getInt(1), it.getInt(2)) } }.getOrNull()
    }

    /** The analytics fields ("google.c.a." keys) that travel with the tap and dismiss intents. */
    fun toDataBundle(): Bundle = Bundle().also { out ->
        for (key in data.keySet()) if (key.startsWith("google.c.a.") || key == "from") out.putString(key, data.getString(key))
    }
}
