package app.car.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.io.Serializable

/** A GPS position as the REST API sends it (parking place, car position). */
@Parcelize
data class GpsPoint(
    @SerializedName("lat") val lat: Double? = null,
    @SerializedName("lng") val lng: Double? = null,
) : Parcelable, Serializable
