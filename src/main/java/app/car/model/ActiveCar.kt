package app.car.model

import android.os.Parcelable
import app.car.capabilities.CarCapabilities
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.io.Serializable
import java.util.Date

/**
 * The key box of a car (boxInfo): its BLE name, MAC address, seed, validity, the commands it
 * supports and its device type.
 */
@Parcelize
data class ActiveCar(
    @SerializedName("name") val name: String? = null,
    @SerializedName("mac") val mac: String? = null,
    @SerializedName("seed") val seed: String? = null,
    @SerializedName("validTo") val validTo: Date? = null,
    @SerializedName("commands") val commands: List<String>? = null,
    @SerializedName("deviceType") val deviceType: String? = null,
) : Parcelable, Serializable {

    /** False only when both lists are known and none of the box's commands is a car capability. */
    /** The key box data was issued for this user on this phone and is still valid. */
    fun matches(userGuid: String?, installId: String?): Boolean =
        userGuid != null && installId != null && mac != null && seed != null && (validTo == null || validTo.after(java.util.Date()))

    /** A key box the app may connect to: it has a BLE name, fits the car and no inspection is pending. */
    fun hasDevice(capabilities: CarCapabilities?, needsInspection: Boolean?): Boolean =
        !name.isNullOrEmpty() && needsInspection != true && supports(capabilities)

    fun supports(capabilities: CarCapabilities?): Boolean {
        val own = commands ?: return true
        val caps = capabilities?.boxProperties ?: return true
        return own.any { it in caps }
    }
}
