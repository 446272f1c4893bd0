/*
 * Pairs a required token with an optional recaptcha value as a request body.
 */
package com.prirotor.app.entity.rest

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.prirotor.app.entity.rest.RestBodyCreator
import java.io.Serializable

class TokenBodyModel(
    @SerializedName("token")
    val token: String,
    @SerializedName("recaptcha")
    val recaptcha: String? = null
) : Serializable, Parcelable {
    /**
     * Both values go into the parcel as strings in this order, which the RestBodyCreator(15)
     * reader has to follow. token is non-null in Kotlin, while recaptcha may be null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(recaptcha)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TokenBodyModel> =
            RestBodyCreator(15) as Parcelable.Creator<TokenBodyModel>
    }
}
