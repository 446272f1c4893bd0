package app.auth

import android.content.Context
import android.location.Geocoder

class ContextHolder(val context: Context) {

    /**
     * helper is a Lazy, so the Geocoder is only built when helper.value is first read.
     */
    val helper = lazy { Geocoder(context) }

    /** The street address at the position, or null when the geocoder knows none. */
    @Suppress("DEPRECATION")
    fun formatAddress(latitude: Double, longitude: Double): String? = try {
        helper.value.getFromLocation(latitude, longitude, 1)?.firstOrNull()?.getAddressLine(0)
    } catch (e: Exception) {
        null
    }
}
