/*
 * Carries a command for a car, with an id, a command type, an optional number and a byte string,
 * which Gson maps to the JSON keys idCar, idCommandType, value and bytes. It is also parcelled in
 * the order writeToParcel uses.
 */
package com.prirotor.app.entity.rest

import android.os.Parcel
import android.os.Parcelable
import app.puk.callbacks.ParcelableCreatorFactory
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CommandBodyModel(
    @field:SerializedName("idCar")
    val carId: Long? = null,
    @field:SerializedName("idCommandType")
    val commandTypeId: String? = null,
    @field:SerializedName("value")
    val value: Long? = null,
    @field:SerializedName("bytes")
    val bytes: String? = null,
): Serializable, Parcelable {

    companion object {
        @JvmField
        val CREATOR = ParcelableCreatorFactory<CommandBodyModel>(10)
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Each null-able long is preceded by a presence int, 0 for null or 1 followed by the
        // value.
        if (carId == null) out.writeInt(0) else { out.writeInt(1); out.writeLong(carId) }
        out.writeString(commandTypeId)
        if (value == null) out.writeInt(0) else { out.writeInt(1); out.writeLong(value) }
        out.writeString(bytes)
    }
}
