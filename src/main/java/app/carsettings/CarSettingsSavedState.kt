/*
 * Holds the car settings screen's restorable values for saving and restoring. Every field defaults
 * to null or false when it is left out.
 */
package app.carsettings

import android.os.Parcelable
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.car.CarPropertiesModel
import java.io.Serializable
import kotlinx.parcelize.Parcelize

@Parcelize
class CarSettingsSavedState(
    val carId: Long? = null,
    val cars: List<CarModel>? = null,
    val carProperties: CarPropertiesModel? = null,
    val flag: Boolean = false
) : Serializable, Parcelable
