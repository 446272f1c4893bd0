package app.car.model

import com.google.gson.annotations.SerializedName

/** The server's plain answer to a command or update: an optional message, device GUID or id value. */
data class EmptyResponse(
    @SerializedName("message") val message: String? = null,
    @SerializedName("mobileDeviceGuid") val mobileDeviceGuid: String? = null,
    @SerializedName("value") val value: Long? = null
)
