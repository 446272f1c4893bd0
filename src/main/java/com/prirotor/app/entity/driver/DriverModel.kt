/*
 * Holds a user's id, first and last name and an external hash, all optional strings filled by Gson
 * from same-named JSON keys, and moves them between Android components as a Parcelable or
 * Serializable.
 */
package com.prirotor.app.entity.driver

import app.puk.callbacks.ParcelableCreatorFactory
import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class DriverModel(
    @field:SerializedName("idUser") val idUser: String? = null,
    @field:SerializedName("firstName") val firstName: String? = null,
    @field:SerializedName("lastName") val lastName: String? = null,
    @field:SerializedName("externalHash") val externalHash: String? = null
) : Serializable, Parcelable {

    override fun toString(): String {
        return "DriverModel(idUser=$idUser, firstName=$firstName, lastName=$lastName, externalHash=$externalHash)"
    }

    /**
     * The four strings go out in declaration order with no extra markers, and a reader must take
     * them back in exactly this order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(idUser)
        out.writeString(firstName)
        out.writeString(lastName)
        out.writeString(externalHash)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DriverModel> = ParcelableCreatorFactory(17)
    }
}
