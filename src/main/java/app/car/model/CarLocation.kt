package app.car.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.io.Serializable
import java.util.Date

/** The car's last known position, with the place (address) the server resolved for it. */
@Parcelize
data class CarLocation(
    @SerializedName("lat") val lat: Double? = null,
    @SerializedName("lng") val lng: Double? = null,
    @SerializedName("dataTime") val dataTime: Date? = null,
    @SerializedName("place") val place: PlaceJson? = null,
    @SerializedName("flagged") val isFlagged: Boolean? = null,
) : Parcelable, Serializable {
    fun latitude() = lat
    fun longitude() = lng
    fun address() = place?.address

    /** A resolved place: the address text of a position. */
    @Parcelize
    data class PlaceJson(
        @SerializedName("name") val name: String? = null,
        @SerializedName("address") val address: String? = null,
        @SerializedName("lat") val lat: Double? = null,
        @SerializedName("lng") val lng: Double? = null,
    ) : Parcelable, Serializable
}
