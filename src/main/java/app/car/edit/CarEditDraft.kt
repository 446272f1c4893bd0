/*
 * Holds a car edit session, namely the fetched car data, lists, edit body and a changes flag, and
 * writes it to a Parcel field by field, with CREATOR supplied by ParcelableCreatorFactory.
 * Whatever reads the parcel must consume values in exactly the order writeToParcel emits them.
 */
package app.car.edit

import android.os.Parcel
import android.os.Parcelable
import com.prirotor.app.entity.car.CarDetailModel
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.car.CarPropertiesModel
import com.prirotor.app.entity.fuel.FuelTypeModel
import com.prirotor.app.entity.place.PlaceModel
import com.prirotor.app.entity.rest.CarEditBodyModel
import java.io.Serializable

/** Parcelable edit state of a car. */
class CarEditDraft(
    val carId: Long? = null,
    val cars: List<CarModel>? = null,
    val carProperties: CarPropertiesModel? = null,
    val carDetail: CarDetailModel? = null,
    val parkingPlaces: List<PlaceModel>? = null,
    val fuelTypes: List<FuelTypeModel>? = null,
    val editBody: CarEditBodyModel = CarEditBodyModel(),
    val hasChanges: Boolean = false
) : Serializable, Parcelable {
    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<CarEditDraft> = app.puk.callbacks.ParcelableCreatorFactory<CarEditDraft>(33)
    }

    override fun describeContents(): Int = 0

    /** Writes all nullable draft fragments into the parcel. */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable field starts with an int marker: 0 for null with nothing after it, or 1
        // followed by the value, so a car id of 42 becomes 1 then the long 42.
        val carIds = carId
        if (carIds == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(carIds)
        }
        val remoteCars = cars
        if (remoteCars == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Lists write their size after the marker and then each item in order, so an empty
            // list writes 1 and 0 and a null list writes only 0.
            parcel.writeInt(remoteCars.size)
            val iterator = remoteCars.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                item.writeToParcel(parcel, flags)
            }
        }
        val properties = carProperties
        if (properties == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            properties.writeToParcel(parcel, flags)
        }
        val detail = carDetail
        if (detail == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            detail.writeToParcel(parcel, flags)
        }
        val parking = parkingPlaces
        if (parking == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(parking.size)
            val iterator = parking.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                item.writeToParcel(parcel, flags)
            }
        }
        val fuel = fuelTypes
        if (fuel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(fuel.size)
            val iterator = fuel.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                item.writeToParcel(parcel, flags)
            }
        }
        // editBody is never null, so it has no marker; hasChanges follows as 1 or 0.
        editBody.writeToParcel(parcel, flags)
        parcel.writeInt(if (hasChanges) 1 else 0)
    }
}
