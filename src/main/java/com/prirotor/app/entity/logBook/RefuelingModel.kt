/*
 * Describes one refuelling log-book entry that Gson fills from JSON and that can be passed between
 * Android components as Parcelable or Serializable.
 */
package com.prirotor.app.entity.logBook

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date
import kotlinx.parcelize.Parcelize
import app.car.model.CarLocation

@Parcelize
data class RefuelingModel(
    @SerializedName("id")
    val id: Long? = null,

    @SerializedName("date")
    val date: Date? = null,
    @SerializedName("fuelType")
    val fuelType: String? = null,

    @SerializedName("totalPrice")
    val totalPrice: Double? = null,

    @SerializedName("quantity")
    val quantity: Double? = null,

    @SerializedName("address")
    val address: String? = null,

    @SerializedName("addresLines")
    val addresLines: CarLocation.PlaceJson? = null,

    @SerializedName("currency")
    val currency: String? = null,
    @SerializedName("checked")
    val checked: Boolean? = null



) : Serializable, Parcelable
