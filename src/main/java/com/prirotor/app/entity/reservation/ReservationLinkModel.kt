/*
 * Holds a reservation link (name, URL, company id and an external flag) that Gson fills from the
 * JSON keys given in SerializedName and that is passed between Android components as a Parcelable.
 * Whatever rebuilds it from a parcel must read the values in the order writeToParcel writes them.
 */
package com.prirotor.app.entity.reservation

import android.os.Parcel
import android.os.Parcelable
import app.puk.callbacks.ParcelableCreatorFactory
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReservationLinkModel(
    @field:SerializedName("name")
    val name: String? = null,
    @field:SerializedName("url")
    val url: String? = null,
    @field:SerializedName("idCompany")
    val idCompany: Long? = null,
    @field:SerializedName("external")
    val external: Boolean? = null
): Serializable, Parcelable {

    companion object {
        @JvmField
        val CREATOR = ParcelableCreatorFactory<ReservationLinkModel>(34)
    }

    override fun toString(): String {
        return "ReservationLinkModel(name=$name, url=$url, idCompany=$idCompany, external=$external)"
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(url)
        // A null-able number is written as a presence int (0 for null, otherwise 1 and then the
        // value), so a null idCompany stays distinct from 0L; external follows the same scheme,
        // with true as byte 1 and false as byte 0.
        if (idCompany == null) out.writeInt(0) else { out.writeInt(1); out.writeLong(idCompany) }
        if (external == null) out.writeInt(0) else { out.writeInt(1); out.writeByte(if (external) 1 else 0) }
    }
}
