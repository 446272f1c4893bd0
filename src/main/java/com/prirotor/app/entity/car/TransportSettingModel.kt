/*
 * Wraps the single `validTo` date of a transport setting for Gson, Parcel and Java serialization,
 * writing and reading only that one serialized value.
 */
package com.prirotor.app.entity.car

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

class TransportSettingModel(
    @SerializedName("validTo") val validTo: Date? = null,
) : Serializable, Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransportSettingModel> = object : Parcelable.Creator<TransportSettingModel> {
            override fun createFromParcel(parcel: Parcel): TransportSettingModel =
                TransportSettingModel(parcel.readSerializable() as Date?)

            override fun newArray(size: Int): Array<TransportSettingModel?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A null date is written and read back as null, so no presence flag is needed.
        out.writeSerializable(validTo)
    }

}
