/*
 * Holds everything the dashboard shows for a car in read-only properties, and can be written to an
 * Android Parcel or serialized. writeToParcel fixes a strict sequence. Nullable model fields get
 * an int marker: 0 for null, or 1 followed by the model's own parcel data. Lists add their size
 * before the items, and booleans become 1 or 0. A reader has to take the values back in the same
 * sequence with the same markers, so adding, removing or reordering a field means changing writing
 * and reading together.
 */
package app.carinfo

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import app.car.capabilities.CarCapabilities
import com.prirotor.app.entity.car.CarDetailModel
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.car.CarPropertiesModel
import com.prirotor.app.entity.car.PrivateSettingModel
import com.prirotor.app.entity.logBook.RefuelingModel
import com.prirotor.app.entity.logBook.TripsWrapperModel
import java.io.Serializable

class CarState(
    val cars: List<CarModel>?,
    val carProperties: CarPropertiesModel?,
    val capabilities: CarCapabilities?,
    val carDetail: CarDetailModel?,
    val privateSettings: PrivateSettingModel?,
    val trips: TripsWrapperModel?,
    val refuelings: List<RefuelingModel>?,
    val label: String?,
    val location: Location?,
    val isPrivateMode: Boolean,
    val isTrailerMode: Boolean,
    val isLocked: Boolean,
    val isFavorite: Boolean,
    val isConnected: Boolean,
    val isEnabled: Boolean,
    val isRefreshing: Boolean,
    val unit: Int,
    val isDirty: Boolean,
    val isBusy: Boolean,
    val note: String?,
    val pageIndex: Int,
    val pageSize: Int,
    val count: Int?,
    val isReady: Boolean
) : Serializable, Parcelable {
    /**
     * 0 declares no file descriptors among the written contents, the usual value for plain data.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val currentCars = cars
        // For example, two cars write 1, 2, then each car's data. A null list writes just 0, and
        // an empty list writes 1 then 0.
        if (currentCars == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(currentCars.size)
            for (item in currentCars) item.writeToParcel(dest, flags)
        }
        val currentProperties = carProperties
        if (currentProperties == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            currentProperties.writeToParcel(dest, flags)
        }
        // capabilities and location go through writeParcelable, which records null itself, so no
        // separate marker is written for them.
        dest.writeParcelable(capabilities, flags)
        val currentDetail = carDetail
        if (currentDetail == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            currentDetail.writeToParcel(dest, flags)
        }
        val currentPrivateSettings = privateSettings
        if (currentPrivateSettings == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            currentPrivateSettings.writeToParcel(dest, flags)
        }
        val currentTrips = trips
        if (currentTrips == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            currentTrips.writeToParcel(dest, flags)
        }
        val currentRefuelings = refuelings
        if (currentRefuelings == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(currentRefuelings.size)
            for (item in currentRefuelings) item.writeToParcel(dest, flags)
        }
        // writeString encodes a null label on its own.
        dest.writeString(label)
        dest.writeParcelable(location, flags)
        dest.writeInt(if (isPrivateMode) 1 else 0)
        dest.writeInt(if (isTrailerMode) 1 else 0)
        dest.writeInt(if (isLocked) 1 else 0)
        dest.writeInt(if (isFavorite) 1 else 0)
        dest.writeInt(if (isConnected) 1 else 0)
        dest.writeInt(if (isEnabled) 1 else 0)
        dest.writeInt(if (isRefreshing) 1 else 0)
        // unit, pageIndex and pageSize are non-null, so they are written as raw ints with no
        // marker.
        dest.writeInt(unit)
        dest.writeInt(if (isDirty) 1 else 0)
        dest.writeInt(if (isBusy) 1 else 0)
        dest.writeString(note)
        dest.writeInt(pageIndex)
        dest.writeInt(pageSize)
        val currentCount = count
        // count uses the 0/1 marker so that null and 0 stay distinct: null writes 0, while 0
        // writes 1 then 0.
        if (currentCount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(currentCount)
        }
        dest.writeInt(if (isReady) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CarState> = app.puk.callbacks.ParcelableCreatorFactory<CarState>(
            26
        )
    }
}
