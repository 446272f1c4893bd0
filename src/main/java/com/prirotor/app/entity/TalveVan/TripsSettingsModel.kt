/*
 * Holds one set of trip settings: driver, car, purpose, route type and general-column values, plus
 * a parallel set of automatic* fields. Gson fills it using the SerializedName keys, and Android
 * passes it between components either as a Parcelable or through Java serialization. writeToParcel
 * flattens the fields in a fixed order, and the creator supplied by ParcelableCreatorFactory must
 * read them back in that same order.
 */
package com.prirotor.app.entity.TalveVan

import app.puk.callbacks.ParcelableCreatorFactory
import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable
import parcels.ParcelUtils
import java.io.Serializable
import java.util.Date

class TripsSettingsModel(
    @SerializedName("idTabUserDriver")
    val idTabUserDriver: String? = null,
    @SerializedName("idGeneralColumn")
    val idGeneralColumn: Long? = null,
    @SerializedName("validTo")
    val validTo: Date? = null,
    @SerializedName("idTabCar")
    val idTabCar: Long? = null,
    @SerializedName("automaticIdTabUserDriver")
    val automaticIdTabUserDriver: String? = null,
    @SerializedName("automaticDriverName")
    val automaticDriverName: String? = null,
    @SerializedName("automaticPurpose")
    val automaticPurpose: String? = null,
    @SerializedName("generalColumnCodelistName")
    val generalColumnCodelistName: String? = null,
    @SerializedName("automaticIdTabGeneralColumn")
    val automaticIdTabGeneralColumn: Long? = null,
    @SerializedName("automaticGeneralColumnValue")
    val automaticGeneralColumnValue: String? = null,
    @SerializedName("driverName")
    val driverName: String? = null,
    @SerializedName("purpose")
    val purpose: String? = null,
    @SerializedName("routeTypeName")
    val routeTypeName: String? = null,
    @SerializedName("generalColumnValue")
    val generalColumnValue: String? = null

) : Serializable, Parcelable {

    /**
     * Prints all fourteen properties in constructor order; string templates render missing values
     * as null, so an empty model still lists every name.
     */
    override fun toString(): String {
        return "TalveVanModel(" +
                "idTabUserDriver=$idTabUserDriver, " +
                "idGeneralColumn=$idGeneralColumn, " +
                "validTo=$validTo, " +
                "idTabCar=$idTabCar, " +
                "automaticIdTabUserDriver=$automaticIdTabUserDriver, " +
                "automaticDriverName=$automaticDriverName, " +
                "automaticPurpose=$automaticPurpose, " +
                "generalColumnCodelistName=$generalColumnCodelistName, " +
                "automaticIdTabGeneralColumn=$automaticIdTabGeneralColumn, " +
                "automaticGeneralColumnValue=$automaticGeneralColumnValue, " +
                "driverName=$driverName, " +
                "purpose=$purpose, " +
                "routeTypeName=$routeTypeName, " +
                "generalColumnValue=$generalColumnValue" +
                ")"
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors or other special objects.
     */
    override fun describeContents(): Int = 0

    // Nullable longs are written as a presence flag (0 = null, 1 = value follows) plus the value
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The order of these writes is the parcel layout; reordering or inserting a field shifts
        // every later value for the reader. Strings, null included, go straight to writeString.
        out.writeString(this.idTabUserDriver)
        // A null id writes only the int 0 and no long, so a reader must check the flag before it
        // reads a value.
        if (idGeneralColumn == null) {
            out.writeInt(0)
        } else {
            ParcelUtils.writeFlaggedLong(out, 1, idGeneralColumn)
        }
        // The Date goes through Java serialization rather than being stored as a raw timestamp.
        out.writeSerializable(this.validTo)
        if (idTabCar == null) {
            out.writeInt(0)
        } else {
            ParcelUtils.writeFlaggedLong(out, 1, idTabCar)
        }
        out.writeString(this.automaticIdTabUserDriver)
        out.writeString(this.automaticDriverName)
        out.writeString(this.automaticPurpose)
        out.writeString(this.generalColumnCodelistName)
        if (automaticIdTabGeneralColumn == null) {
            out.writeInt(0)
        } else {
            ParcelUtils.writeFlaggedLong(out, 1, automaticIdTabGeneralColumn)
        }

        // The five trailing strings close the layout; a new field must take the matching position
        // on both the write side and the read side.
        out.writeString(this.automaticGeneralColumnValue)
        out.writeString(this.driverName)
        out.writeString(this.purpose)
        out.writeString(this.routeTypeName)
        out.writeString(this.generalColumnValue)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup needs; the
         * cast is unchecked, so a wrongly typed creator would fail only when it is first used.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<TripsSettingsModel> =
            ParcelableCreatorFactory<TripsSettingsModel>(8) as Parcelable.Creator<TripsSettingsModel>
    }
}
