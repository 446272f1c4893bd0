/*
 * Describes the running device and app as a request body that Gson writes under the
 * @SerializedName keys and Android can parcel. Defaults fill deviceMaker, deviceModel and
 * deviceOsVersion from Build, application with a fixed name and platform with Android.
 * writeToParcel must match, field for field, the read order in DeviceBodyModelCreator, which
 * CREATOR supplies.
 */
package com.prirotor.app.entity.rest

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.lang.reflect.Type

class DeviceBodyModel(
    @SerializedName("deviceMaker")
    val deviceMaker: String? = Build.MANUFACTURER,
    @SerializedName("deviceModel")
    val deviceModel: String? = Build.MODEL,
    @SerializedName("deviceOsVersion")
    val deviceOsVersion: String? = Build.VERSION.RELEASE,
    @SerializedName("application")
    val application: String? = "Car Hub",
    @SerializedName("appVersion")
    val appVersion: String? = null,
    @SerializedName("platform")
    val platform: AppPlatform? = AppPlatform.Android,
    @SerializedName("pushId")
    val pushId: String? = null,
    @SerializedName("userPuk")
    val userPuk: String? = null
) : Serializable, Parcelable {
    /**
     * Each platform carries the numeric id that Adapter puts on the wire, so HuaweiPhone is sent
     * as 4 and an incoming 4 maps back to it.
     */
    enum class AppPlatform(val id: Int) {
        Android(1),
        iOS(2),
        WindowsPhone(3),
        HuaweiPhone(4),
        unknown(10);

        // Converts platforms to and from their numeric ids in JSON; unmatched ids become unknown.
        class Adapter : JsonSerializer<AppPlatform>, JsonDeserializer<AppPlatform> {
            override fun serialize(src: AppPlatform?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonPrimitive =
                JsonPrimitive(src?.id)

            /**
             * Searches all constants for a matching id. An id of 7, or a null element, matches
             * nothing and falls back to unknown. A non-numeric value makes asInt throw instead.
             */
            override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): AppPlatform =
                AppPlatform.values().firstOrNull { it.id == json?.asInt } ?: AppPlatform.unknown
        }
    }

    /**
     * The eight fields go out in constructor order. Only platform needs a presence flag, because
     * it is written as its enum name rather than as a nullable string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceMaker)
        parcel.writeString(deviceModel)
        parcel.writeString(deviceOsVersion)
        parcel.writeString(application)
        parcel.writeString(appVersion)
        // A leading flag tells whether the platform name follows.
        parcel.let { p -> platform?.let { p.writeInt(1)?.run { p.writeString(it.name) } } ?: p.writeInt(0) }
        parcel.writeString(pushId)
        parcel.writeString(userPuk)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceBodyModel> = DeviceBodyModelCreator()
    }
}
