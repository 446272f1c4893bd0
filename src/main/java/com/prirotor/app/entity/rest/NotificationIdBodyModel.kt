/*
 * Wraps a single notificationId as a request body that Gson and Java serialization can handle,
 * parceled as one string. Its CREATOR is RestBodyCreator(13), cast to this type.
 */
package com.prirotor.app.entity.rest

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.prirotor.app.entity.rest.RestBodyCreator
import java.io.Serializable

class NotificationIdBodyModel(
    @SerializedName("notificationId")
    val notificationId: String? = null
) : Serializable, Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(notificationId)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationIdBodyModel> =
            RestBodyCreator(13) as Parcelable.Creator<NotificationIdBodyModel>
    }
}
