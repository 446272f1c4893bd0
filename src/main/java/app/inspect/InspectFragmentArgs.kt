/*
 * Holds the inspect screen's two navigation arguments and rebuilds them from a Bundle, where both
 * are required and have no defaults.
 */
package app.inspect

import android.os.Bundle

import androidx.navigation.NavArgs

data class InspectFragmentArgs(
    val carId: Long,
    val takeoverMode: Boolean,
) : NavArgs {
    /**
     * Compares by exact runtime class, then by carId and takeoverMode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class.java != other::class.java) return false

        other as InspectFragmentArgs
        return this.carId == other.carId &&
            this.takeoverMode == other.takeoverMode
    }

    override fun hashCode(): Int {
        var result = carId.hashCode()
        // Example: carId 5 with takeoverMode true gives 31 * 5 + 1 = 156.
        result = 31 * result + (if (takeoverMode) 1 else 0)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): InspectFragmentArgs {
            // Sets the class loader before any read, so the bundle unparcels with the app's
            // loader.
            bundle.classLoader = InspectFragmentArgs::class.java.classLoader
            val carId: Long
            carId =
                if (bundle.containsKey("carId")) {
                    bundle.getLong("carId")
                } else {
                    throw IllegalArgumentException("Required argument \"carId\" is missing and does not have an android:defaultValue")
                }
            val takeoverMode: Boolean
            takeoverMode =
                if (bundle.containsKey("takeoverMode")) {
                    // getBoolean would likewise turn a missing key into false, so absence throws
                    // instead.
                    bundle.getBoolean("takeoverMode")
                } else {
                    throw IllegalArgumentException(
                        "Required argument \"takeoverMode\" is missing and does not have an android:defaultValue",
                    )
                }
            return InspectFragmentArgs(carId, takeoverMode)
        }
    }
}
