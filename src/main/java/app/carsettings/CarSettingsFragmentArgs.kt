/*
 * Carries the screen's one navigation argument, carId, and rebuilds it from a Bundle. A Bundle
 * without that key is rejected, because the argument has no default.
 */
package app.carsettings

import android.os.Bundle
import androidx.navigation.NavArgs

data class CarSettingsFragmentArgs(
  val carId: Long
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CarSettingsFragmentArgs {
      bundle.setClassLoader(CarSettingsFragmentArgs::class.java.classLoader)
      val __carId : Long
      // The key check is needed because getLong returns 0 for a missing key.
      if (bundle.containsKey("carId")) {
        __carId = bundle.getLong("carId")
      } else {
        throw IllegalArgumentException("Required argument \"carId\" is missing and does not have an android:defaultValue")
      }
      return CarSettingsFragmentArgs(__carId)
    }
  }
}
