/*
 * Sends the requestedProperties name list as a request body, parceled with the standard
 * string-list call.
 */
package com.prirotor.app.entity.rest

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.prirotor.app.entity.rest.RestBodyCreator
import java.io.Serializable

class SubscriptionBodyModel(
    @SerializedName("requestedProperties")
    val requestedProperties: List<String>? = null
) : Serializable, Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeStringList writes the size before the strings and accepts a null list, so the
        // reader must use the matching list read.
        parcel.writeStringList(requestedProperties)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubscriptionBodyModel> =
            RestBodyCreator(14) as Parcelable.Creator<SubscriptionBodyModel>
    }
}
