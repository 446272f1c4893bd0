package app.car.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.io.Serializable
import java.util.Date

/** One live value of a car (fuel, mileage, doors ...) as the REST API and the silent push send it. */
@Parcelize
data class CarProperty(
    @SerializedName("name") val name: String? = null,
    @SerializedName("value") val value: String? = null,
    @SerializedName("dataTime") val dataTime: Date? = null,
) : Parcelable, Serializable
