/*
 * Carries idTabUserDriver, purpose, idGeneralColumn and validTo as a request body. The fields are
 * parceled in declaration order for the reader built by RestBodyCreator(16).
 */
package com.prirotor.app.entity.rest

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.prirotor.app.entity.rest.RestBodyCreator
import util.ParcelUtils
import java.io.Serializable
import java.util.Date

class TripSettingBodyModel(
    @SerializedName("idTabUserDriver")
    val idTabUserDriver: String? = null,
    @SerializedName("purpose")
    val purpose: String? = null,
    @SerializedName("idGeneralColumn")
    val idGeneralColumn: Long? = null,
    @SerializedName("validTo")
    val validTo: Date? = null
) : Serializable, Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(idTabUserDriver)
        parcel.writeString(purpose)
        // A null id writes the 0 flag alone. Otherwise flag 1 and the value go to
        // ParcelUtils.writeLongWithFlag, mirroring the nullable id in InspectionBodyModel.
        if (idGeneralColumn == null) {
            parcel.writeInt(0)
        } else {
            ParcelUtils.writeLongWithFlag(parcel, 1, idGeneralColumn)
        }
        // validTo goes through Java serialization, so both a Date and null fit without a separate
        // presence flag.
        parcel.writeSerializable(validTo)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TripSettingBodyModel> =
            RestBodyCreator(16) as Parcelable.Creator<TripSettingBodyModel>
    }
}
