/*
 * Holds userName, password, installId and recaptcha as a request body. Gson names them by their
 * @SerializedName keys and the parcel holds them as four strings.
 */
package com.prirotor.app.entity.rest

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.prirotor.app.entity.rest.RestBodyCreator
import java.io.Serializable

class LoginBodyModel(
    @SerializedName("userName")
    val userName: String? = null,
    @SerializedName("password")
    val password: String? = null,
    @SerializedName("installId")
    val installId: String? = null,
    @SerializedName("recaptcha")
    val recaptcha: String? = null
) : Serializable, Parcelable {
    /**
     * The reader from RestBodyCreator(12) has to take the strings in this same sequence. Null
     * fields are still written, so each field keeps its position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userName)
        parcel.writeString(password)
        parcel.writeString(installId)
        parcel.writeString(recaptcha)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginBodyModel> =
            RestBodyCreator(12) as Parcelable.Creator<LoginBodyModel>
    }
}
