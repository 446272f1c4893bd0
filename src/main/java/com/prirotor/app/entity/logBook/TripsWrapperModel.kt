/*
 * Wraps a list of trips with their total distance for Gson parsing and Parcel transfer.
 * writeToParcel emits the optional total, then the optional ride list, and hands each ride's
 * layout to TripModel.writeToParcel.
 */
package com.prirotor.app.entity.logBook

import com.google.gson.annotations.SerializedName
import app.puk.callbacks.ParcelableCreatorFactory
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import app.util.ParcelUtils

class TripsWrapperModel(
    @SerializedName("totalDistance")
    val totalDistance: Double? = null,
    @SerializedName("rides")
    val rides: List<TripModel>? = null
) : Serializable, Parcelable {
    // Nullable values are preceded by a presence flag: 0 for null, 1 followed by the value.
    override fun writeToParcel(out: Parcel, flags: Int) {
        // A null total writes only 0; a total of 12.5 writes 1 then 12.5.
        if (totalDistance == null) {
            out.writeInt(0)
        } else {
            ParcelUtils.writeFlagAndDouble(out, 1, totalDistance)
        }
        if (rides == null) {
            out.writeInt(0)
        } else {
            // Rides are written inline through TripModel.writeToParcel rather than
            // writeParcelable. No class name precedes each ride, so the reader must rebuild
            // TripModels directly from the raw fields.
            val iterator = ParcelUtils.writeFlagAndSize(out, 1, rides)
            while (iterator.hasNext()) {
                (iterator.next() as TripModel).writeToParcel(out, flags)
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * The unchecked cast assumes ParcelableCreatorFactory<TripsWrapperModel>(6) yields TripsWrapperModel instances.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmField val CREATOR: Parcelable.Creator<TripsWrapperModel> =
            ParcelableCreatorFactory<TripsWrapperModel>(6) as Parcelable.Creator<TripsWrapperModel>
    }
}
