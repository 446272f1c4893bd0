/*
 * Holds the editable details of a car (registration, parking, fuel or battery figures, and type
 * and model ids) and is sent and received as JSON through the SerializedName keys. It also travels
 * between Android components as a Parcelable. Every property is a nullable var, so the object can
 * be changed in place, and copy gives a separate instance holding the same values. The order in
 * writeToParcel defines the parcel layout that any reader has to follow.
 */
package com.prirotor.app.entity.rest

import android.os.Parcel
import android.os.Parcelable
import app.puk.callbacks.ParcelableCreatorFactory
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CarEditBodyModel(
    @field:SerializedName("vin")
    var vin: String? = null,
    @field:SerializedName("registrationId")
    var registrationId: String? = null,
    @field:SerializedName("parkingSpace")
    var parkingSpace: String? = null,
    @field:SerializedName("fullModelName")
    var fullModelName: String? = null,
    @field:SerializedName("parkingPlaceId")
    var parkingPlaceId: Long? = null,
    @field:SerializedName("fuelNameId")
    var fuelNameId: String? = null,
    @field:SerializedName("fuelCapacity")
    var fuelCapacity: Long? = null,
    @field:SerializedName("fuelConsumption")
    var fuelConsumption: Double? = null,
    @field:SerializedName("vehicleBatteryRangeMax")
    var vehicleBatteryRangeMax: Long? = null,
    @field:SerializedName("vehicleBatteryCapacity")
    var vehicleBatteryCapacity: Double? = null,
    @field:SerializedName("carTypeId")
    var carTypeId: Long? = null,
    @field:SerializedName("fullModelNameId")
    var fullModelNameId: Long? = null,
): Serializable, Parcelable {

    companion object {
        @JvmField
        val CREATOR = ParcelableCreatorFactory<CarEditBodyModel>(9)
    }

    /**
     * Copies the properties one by one into a new instance, so reassigning a property on the copy
     * leaves this object as it was; the values themselves are shared.
     */
    fun copy() = CarEditBodyModel(
        vin = vin,
        registrationId = registrationId,
        parkingSpace = parkingSpace,
        fullModelName = fullModelName,
        parkingPlaceId = parkingPlaceId,
        fuelNameId = fuelNameId,
        fuelCapacity = fuelCapacity,
        fuelConsumption = fuelConsumption,
        vehicleBatteryRangeMax = vehicleBatteryRangeMax,
        vehicleBatteryCapacity = vehicleBatteryCapacity,
        carTypeId = carTypeId,
        fullModelNameId = fullModelNameId,
    )

    override fun toString(): String {
        return "CarEditBodyModel(vin=$vin, registrationId=$registrationId, parkingSpace=$parkingSpace, fullModelName=$fullModelName, " +
                "parkingPlaceId=$parkingPlaceId, fuelNameId=$fuelNameId, fuelCapacity=$fuelCapacity, fuelConsumption=$fuelConsumption, " +
                "vehicleBatteryRangeMax=$vehicleBatteryRangeMax, vehicleBatteryCapacity=$vehicleBatteryCapacity, carTypeId=$carTypeId, " +
                "fullModelNameId=$fullModelNameId)"
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(vin)
        out.writeString(registrationId)
        out.writeString(parkingSpace)
        out.writeString(fullModelName)
        // The !! is needed because Kotlin cannot smart-cast a mutable var after the null check;
        // the 0 or 1 presence int keeps null apart from 0.
        if (parkingPlaceId == null) out.writeInt(0) else { out.writeInt(1); out.writeLong(parkingPlaceId!!) }
        out.writeString(fuelNameId)
        if (fuelCapacity == null) out.writeInt(0) else { out.writeInt(1); out.writeLong(fuelCapacity!!) }
        // The fuel consumption and battery capacity values are written as doubles and the other
        // numeric ids and amounts as longs, so the read side must use the matching type at each
        // position.
        if (fuelConsumption == null) out.writeInt(0) else { out.writeInt(1); out.writeDouble(fuelConsumption!!) }
        if (vehicleBatteryRangeMax == null) out.writeInt(0) else { out.writeInt(1); out.writeLong(vehicleBatteryRangeMax!!) }
        if (vehicleBatteryCapacity == null) out.writeInt(0) else { out.writeInt(1); out.writeDouble(vehicleBatteryCapacity!!) }
        if (carTypeId == null) out.writeInt(0) else { out.writeInt(1); out.writeLong(carTypeId!!) }
        if (fullModelNameId == null) out.writeInt(0) else { out.writeInt(1); out.writeLong(fullModelNameId!!) }
    }
}
