/*
 * Carries a snapshot of one car's properties, location and state flags, filled by Gson from the
 * named JSON keys and passed between Android components as a Parcel or through Java serialization.
 * `writeToParcel` and `CREATOR.createFromParcel` must stay in step field for field. Nullable
 * numbers and Booleans get an int presence flag ahead of the value, the date goes through Java
 * serialization, and strings and parcelables record null themselves.
 */
package com.prirotor.app.entity.car

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date
import app.car.model.CarLocation
import app.car.model.CarProperty

class CarPropertiesModel(
    @SerializedName("idCar") var carId: Long? = null,
    @SerializedName("dataTime") var dataTime: Date? = null,
    @SerializedName("properties") var properties: List<CarProperty>? = null,
    @SerializedName("location") var location: CarLocation? = null,
    @SerializedName("requestTakeOver") var requestTakeOver: Boolean? = null,
    @SerializedName("customerType") var customerType: String? = null,
    @SerializedName("hidden") var hidden: Long? = null,
    @SerializedName("private") var isPrivate: Boolean? = null,
    @SerializedName("rideSetting") var rideSetting: Boolean? = null,
    @SerializedName("transport") var transporting: Boolean? = null,
) : Serializable, Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CarPropertiesModel> = object : Parcelable.Creator<CarPropertiesModel> {
            override fun createFromParcel(parcel: Parcel): CarPropertiesModel = CarPropertiesModel(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readSerializable() as Date?,
                if (parcel.readInt() == 0) null else List(parcel.readInt()) {
                    // Reads the count written after the presence flag and then that many
                    // `CarProperty` items; each must come back non-null.
                    parcel.readParcelable<CarProperty>(CarProperty::class.java.classLoader)!!
                },
                parcel.readParcelable(CarLocation::class.java.classLoader),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            )

            // Required by the `Parcelable.Creator` contract for arrays of this type.
            override fun newArray(size: Int): Array<CarPropertiesModel?> = arrayOfNulls(size)
        }
    }

    override fun toString(): String =
        "CarPropertiesModel(carId=$carId, dataTime=$dataTime, properties=$properties, location=$location, " +
            "requestTakeOver=$requestTakeOver, customerType=$customerType, hidden=$hidden, isPrivate=$isPrivate, " +
            "rideSetting=$rideSetting, transporting=$transporting)"

    override fun describeContents(): Int = 0

    /**
     * Field order here must match the constructor arguments read in `createFromParcel`.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            // Nullable values are preceded by a presence flag: 0 for null, 1 followed by the value
            val carId = carId
            if (carId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(carId)
            }
            // Unlike the other nullable fields, the date has no int flag ahead of it.
            writeSerializable(dataTime)
            val properties = properties
            if (properties == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The size goes first so the reader knows how many parcelables follow.
                writeInt(properties.size)
                for (property in properties) {
                    writeParcelable(property, flags)
                }
            }
            writeParcelable(location, flags)
            val requestTakeOver = requestTakeOver
            if (requestTakeOver == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (requestTakeOver) 1 else 0)
            }
            writeString(customerType)
            // `hidden` is a Long, so after flag 1 the value is written with `writeLong` rather
            // than as an int.
            val hidden = hidden
            if (hidden == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(hidden)
            }
            val isPrivate = isPrivate
            if (isPrivate == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (isPrivate) 1 else 0)
            }
            val rideSetting = rideSetting
            if (rideSetting == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (rideSetting) 1 else 0)
            }
            val transporting = transporting
            if (transporting == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (transporting) 1 else 0)
            }
        }
    }

}
