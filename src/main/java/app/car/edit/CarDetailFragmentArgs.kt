package app.car.edit

import android.os.Bundle
import kotlin.jvm.JvmStatic

/**
 * Arguments for the car detail screen.
 *
 * @param carId id of the car.
 */
data class CarDetailFragmentArgs(val carId: Long) : androidx.navigation.NavArgs {
    companion object {
        /** Extracts the arguments from a bundle. Throws if the required argument [carId] is missing. */
        @JvmStatic
        fun fromBundle(bundle: Bundle): CarDetailFragmentArgs {
            // The class loader is set before any read. containsKey is checked because getLong
            // returns 0 for a missing key, which would hide its absence.
            bundle.classLoader = CarDetailFragmentArgs::class.java.classLoader
            return if (bundle.containsKey("carId")) {
                val carId: Long = bundle.getLong("carId")
                CarDetailFragmentArgs(carId)
            } else {
                throw IllegalArgumentException("Required argument \"carId\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
