/*
 * Holds a car's private setting, decoded by Gson and passed as a Parcel or through Java
 * serialization. Each nullable Boolean is written as a presence int and then an int value,
 * followed by the `validTo` date, and `createFromParcel` reads them back in the same order.
 */
package com.prirotor.app.entity.car

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

class PrivateSettingModel(
    @SerializedName("private") val isPrivate: Boolean? = null,
    @SerializedName("myPrivate") val isMyPrivate: Boolean? = null,
    @SerializedName("validTo") val validTo: Date? = null,
) : Serializable, Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PrivateSettingModel> = object : Parcelable.Creator<PrivateSettingModel> {
            // Reads `isPrivate`, then `isMyPrivate`, then the serialized date.
            override fun createFromParcel(parcel: Parcel): PrivateSettingModel = PrivateSettingModel(
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readSerializable() as Date?,
            )

            override fun newArray(size: Int): Array<PrivateSettingModel?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            // Nullable values are preceded by a presence flag: 0 for null, 1 followed by the value
            if (isPrivate == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (isPrivate) 1 else 0)
            }
            if (isMyPrivate == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (isMyPrivate) 1 else 0)
            }
            // The date is written last, with no presence flag of its own.
            writeSerializable(validTo)
        }
    }

}
