package app.car.capabilities

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.io.Serializable

/**
 * The commands a car supports (REST cars/{id}/capability), stored in the CarCapabilities table.
 */
@Parcelize
data class CarCapabilities(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("boxProperties") val boxProperties: List<String>? = null,
) : Parcelable, Serializable {

    fun hasCapability(name: String, connected: Boolean?): Boolean = boxProperties?.contains(name) == true

    fun hasCommand(name: String, connected: Boolean?): Boolean = hasCapability(name, connected)
}
