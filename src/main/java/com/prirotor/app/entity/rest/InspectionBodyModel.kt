/*
 * Sends idPhotoSet and the idAgreement list as a request body. Each nullable field is parceled
 * behind an int flag, where 0 means null. CREATOR comes from RestBodyCreator(11), cast to this
 * type.
 */
package com.prirotor.app.entity.rest

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.prirotor.app.entity.rest.RestBodyCreator
import util.ParcelUtils
import java.io.Serializable

class InspectionBodyModel(
    @SerializedName("idPhotoSet")
    val idPhotoSet: Long? = null,
    @SerializedName("idAgreement")
    val idAgreement: List<Long>? = null
) : Serializable, Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null value writes only the 0 flag. Otherwise flag 1 and the value go to
        // ParcelUtils.writeLongWithFlag.
        if (idPhotoSet == null) {
            parcel.writeInt(0)
        } else {
            ParcelUtils.writeLongWithFlag(parcel, 1, idPhotoSet)
        }
        if (idAgreement == null) {
            parcel.writeInt(0)
        } else {
            // The iterator from beginList drives one writeLong per element, so a list of three ids
            // adds three longs.
            val iterator = ParcelUtils.beginList(parcel, 1, idAgreement)
            while (iterator.hasNext()) {
                parcel.writeLong((iterator.next() as Number).toLong())
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InspectionBodyModel> =
            RestBodyCreator(11) as Parcelable.Creator<InspectionBodyModel>
    }
}
