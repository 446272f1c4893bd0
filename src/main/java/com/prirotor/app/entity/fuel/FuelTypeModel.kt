/*
 * Describes one fuel type with its id, the id of its fuel family and a name, all optional strings
 * that Gson fills from same-named JSON keys.
 */
package com.prirotor.app.entity.fuel

import app.puk.callbacks.ParcelableCreatorFactory
import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class FuelTypeModel(
    @field:SerializedName("idFuelType") val idFuelType: String? = null,
    @field:SerializedName("idFuelFamily") val idFuelFamily: String? = null,
    @field:SerializedName("fuelTypeName") val fuelTypeName: String? = null

) : Serializable, Parcelable {

    override fun toString(): String {
        return "FuelTypeModel(idFuelType=$idFuelType, idFuelFamily=$idFuelFamily, fuelTypeName=$fuelTypeName)"
    }

    /**
     * Writes idFuelType, idFuelFamily and fuelTypeName in that order, so any reader must take the
     * three strings back in the same sequence.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(idFuelType)
        out.writeString(idFuelFamily)
        out.writeString(fuelTypeName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FuelTypeModel> = ParcelableCreatorFactory(21)
    }
}
