/*
 * Holds one damage entry tied to a car id, with its category, description, edit flag and a list of
 * image hashes, filled by Gson from same-named JSON keys. writeToParcel fixes the parcel layout:
 * three optional ids, two strings, the optional edit flag, then the hash list, and any reader must
 * follow that order exactly. The static CREATOR field, exposed through @JvmField, is what Android
 * uses to rebuild the object.
 */
package com.prirotor.app.entity.defect

import app.puk.callbacks.ParcelableCreatorFactory
import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class DefectModel(
    @field:SerializedName("idDamage") val idDamage: Long? = null,
    @field:SerializedName("idCar") val idCar: Long? = null,
    @field:SerializedName("idCategory") val idCategory: Long? = null,
    @field:SerializedName("categoryName") val categoryName: String? = null,
    @field:SerializedName("description") val description: String? = null,
    @field:SerializedName("canEdit") val canEdit: Boolean? = null,
    @field:SerializedName("imageHash") val imageHash: List<String>? = null
) : Serializable, Parcelable {

    override fun toString(): String {
        return "DefectModel(idDamage=$idDamage, idCar=$idCar, idCategory=$idCategory" +
            ", categoryName=$categoryName, description=$description, canEdit=$canEdit" +
            ", imageHash=$imageHash)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Nullable values are written as a presence flag followed by the value
        if (idDamage == null) {
            // For example, idDamage=null writes a single 0, while idDamage=7 writes 1 and then the
            // long 7, so the reader gets a different number of values in each case.
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(idDamage)
        }
        if (idCar == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(idCar)
        }
        if (idCategory == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(idCategory)
        }
        out.writeString(categoryName)
        out.writeString(description)
        if (canEdit == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The Boolean is sent as an int after its marker, so canEdit=false writes 1 then 0,
            // and null writes only 0.
            out.writeInt(if (canEdit) 1 else 0)
        }
        out.writeStringList(imageHash)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DefectModel> = ParcelableCreatorFactory<DefectModel>(16)
    }
}
