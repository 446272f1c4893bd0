/*
 * Describes a place read from JSON through Gson keys. Every field is nullable and defaults to
 * null, so absent keys leave gaps instead of failing.
 */
package com.prirotor.app.entity.place

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.parcelize.Parcelize

/**
 * The Parcelize plugin generates the Parcel writing and CREATOR from the constructor properties,
 * so adding or reordering a property changes the parcel layout automatically.
 */
@Parcelize
class PlaceModel(
    @SerializedName("name") val name: String? = null,
    @SerializedName("lat") val lat: Double? = null,
    @SerializedName("lng") val lng: Double? = null,
    @SerializedName("radius") val radius: Long? = null,
    @SerializedName("idCategory") val idCategory: Long? = null,
    @SerializedName("idCompanyUnit") val idCompanyUnit: Long? = null,
    @SerializedName("personal") val personal: Boolean? = null,
    @SerializedName("idPlace") val idPlace: Long? = null,
    @SerializedName("categoryName") val categoryName: String? = null,
    @SerializedName("companyUnitName") val companyUnitName: String? = null,
    @SerializedName("categoryColor") val categoryColor: String? = null,
    @SerializedName("canEdit") val canEdit: Boolean? = null
) : Serializable, Parcelable {
    /**
     * Spells out every property because a plain class, unlike a data class, has no generated
     * toString.
     */
    override fun toString(): String =
        "PlaceModel(name=$name, lat=$lat, lng=$lng, radius=$radius, idCategory=$idCategory, " +
            "idCompanyUnit=$idCompanyUnit, personal=$personal, idPlace=$idPlace, categoryName=$categoryName, " +
            "companyUnitName=$companyUnitName, categoryColor=$categoryColor, canEdit=$canEdit)"
}
