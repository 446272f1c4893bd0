/*
 * Holds one logged trip as read from JSON through Gson field names, and flattens it into an
 * Android Parcel so it can pass between components. Serialization is one linear pass in
 * writeToParcel, and its write order is the wire layout: whatever rebuilds the trip through
 * CREATOR must read the fields in the same sequence and with the same flag conventions. Nullable
 * numbers and booleans carry an explicit presence int. Strings, dates and nested parcelables rely
 * on the Parcel calls' own null handling.
 */
package com.prirotor.app.entity.logBook

import com.google.gson.annotations.SerializedName
import app.puk.callbacks.ParcelableCreatorFactory
import app.car.model.CarLocation
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.util.Date
import app.util.ParcelUtils

/**
 * Every field defaults to null, so Gson or callers may omit any of them. JSON keys come from the
 * SerializedName values, so isHidden and isPrivate map to hidden and private.
 */
class TripModel(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("startDate")
    val startDate: Date? = null,
    @SerializedName("endDate")
    val endDate: Date? = null,
    @SerializedName("distance")
    val distance: Double? = null,
    @SerializedName("startLatitude")
    val startLatitude: Double? = null,
    @SerializedName("startLongitude")
    val startLongitude: Double? = null,
    @SerializedName("startPlace")
    val startPlace: String? = null,
    @SerializedName("endPlace")
    val endPlace: String? = null,
    @SerializedName("startPlaceJson")
    val startPlaceJson: CarLocation.PlaceJson? = null,
    @SerializedName("endPlaceJson")
    val endPlaceJson: CarLocation.PlaceJson? = null,
    @SerializedName("ongoing")
    val ongoing: String? = null,
    @SerializedName("driverId")
    val driverId: String? = null,
    @SerializedName("driver")
    val driver: String? = null,
    @SerializedName("kmCost")
    val kmCost: Double? = null,
    @SerializedName("averageSpeed")
    val averageSpeed: Double? = null,
    @SerializedName("maxSpeed")
    val maxSpeed: Double? = null,
    @SerializedName("duration")
    val duration: Long? = null,
    @SerializedName("points")
    val points: List<CarLocation>? = null,
    @SerializedName("hiddenData")
    val hiddenData: Long? = null,
    @SerializedName("hidden")
    val isHidden: Boolean? = null,
    @SerializedName("private")
    val isPrivate: Boolean? = null,
    @SerializedName("idUser")
    val idUser: String? = null,
    @SerializedName("userName")
    val userName: String? = null,
    @SerializedName("routeType")
    val routeType: Long? = null,
    @SerializedName("routeTypeName")
    val routeTypeName: String? = null,
    @SerializedName("canEdit")
    val canEdit: Boolean? = null,
    @SerializedName("purpose")
    val purpose: String? = null,
    @SerializedName("isRunning")
    val isRunning: Long? = null,
    ) : Serializable, Parcelable {
    // Nullable values are preceded by a presence flag: 0 for null, 1 followed by the value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Example: id = 42 writes the int 1 then the long 42, while id = null writes only the int
        // 0. The reader must therefore check the flag before reading a long.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            ParcelUtils.writeFlagAndLong(parcel, 1, id)
        }
        // Dates go through Java serialization, which records null itself, so no presence flag
        // precedes them.
        parcel.writeSerializable(startDate)
        parcel.writeSerializable(endDate)
        if (distance == null) {
            parcel.writeInt(0)
        } else {
            ParcelUtils.writeFlagAndDouble(parcel, 1, distance)
        }
        if (startLatitude == null) {
            parcel.writeInt(0)
        } else {
            ParcelUtils.writeFlagAndDouble(parcel, 1, startLatitude)
        }
        if (startLongitude == null) {
            parcel.writeInt(0)
        } else {
            ParcelUtils.writeFlagAndDouble(parcel, 1, startLongitude)
        }
        // writeString encodes null on its own, so the string fields need no flag.
        parcel.writeString(startPlace)
        parcel.writeString(endPlace)
        // writeParcelable stores the class name before the object so the reader can rebuild it,
        // and writes a null marker when a place is missing.
        parcel.writeParcelable(startPlaceJson, flags)
        parcel.writeParcelable(endPlaceJson, flags)
        parcel.writeString(ongoing)
        parcel.writeString(driverId)
        parcel.writeString(driver)
        if (kmCost == null) {
            parcel.writeInt(0)
        } else {
            ParcelUtils.writeFlagAndDouble(parcel, 1, kmCost)
        }
        if (averageSpeed == null) {
            parcel.writeInt(0)
        } else {
            ParcelUtils.writeFlagAndDouble(parcel, 1, averageSpeed)
        }
        if (maxSpeed == null) {
            parcel.writeInt(0)
        } else {
            ParcelUtils.writeFlagAndDouble(parcel, 1, maxSpeed)
        }
        if (duration == null) {
            parcel.writeInt(0)
        } else {
            ParcelUtils.writeFlagAndLong(parcel, 1, duration)
        }
        // Each point is written after the flag and size from writeFlagAndSize, with one
        // writeParcelable per element yielded by the returned iterator. The count written must
        // match the elements that follow, or the reader falls out of step with every later field.
        if (points == null) {
            parcel.writeInt(0)
        } else {
            val iterator = ParcelUtils.writeFlagAndSize(parcel, 1, points)
            while (iterator.hasNext()) {
                // Each CarLocation must implement Parcelable; otherwise the cast throws
                // ClassCastException and the parcel is left partly filled.
                parcel.writeParcelable(iterator.next() as Parcelable, flags)
            }
        }
        if (hiddenData == null) {
            parcel.writeInt(0)
        } else {
            ParcelUtils.writeFlagAndLong(parcel, 1, hiddenData)
        }
        if (isHidden == null) {
            parcel.writeInt(0)
        } else {
            ParcelUtils.writeFlagAndBoolean(parcel, 1, isHidden)
        }
        if (isPrivate == null) {
            parcel.writeInt(0)
        } else {
            ParcelUtils.writeFlagAndBoolean(parcel, 1, isPrivate)
        }
        parcel.writeString(idUser)
        parcel.writeString(userName)
        if (routeType == null) {
            parcel.writeInt(0)
        } else {
            ParcelUtils.writeFlagAndLong(parcel, 1, routeType)
        }
        parcel.writeString(routeTypeName)
        if (canEdit == null) {
            parcel.writeInt(0)
        } else {
            ParcelUtils.writeFlagAndBoolean(parcel, 1, canEdit)
        }
        parcel.writeString(purpose)
        if (isRunning == null) {
            parcel.writeInt(0)
        } else {
            ParcelUtils.writeFlagAndLong(parcel, 1, isRunning)
        }
    }

    // Zero means the contents hold no file descriptors.
    override fun describeContents() = 0

    companion object {
        /**
         * Android looks up this static field by name when unparceling, so it must stay exposed
         * through JvmField and keep the name CREATOR.
         */
        @JvmField val CREATOR: Parcelable.Creator<TripModel> = ParcelableCreatorFactory(30)
    }
}
