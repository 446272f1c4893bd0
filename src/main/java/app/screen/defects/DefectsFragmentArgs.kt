/*
 * Reads the defects screen's single required argument, carId, from a Bundle. It has no default, so
 * a bundle without the key throws IllegalArgumentException instead of producing an object.
 */
package app.screen.defects

import android.os.Bundle
import androidx.navigation.NavArgs

data class DefectsFragmentArgs(
	val carId: Long,
) : NavArgs {
	companion object {
		@JvmStatic
		fun fromBundle(bundle: Bundle): DefectsFragmentArgs {
			bundle.classLoader = DefectsFragmentArgs::class.java.classLoader
			val __carId: Long
			if (bundle.containsKey("carId")) {
				__carId = bundle.getLong("carId")
			} else {
				throw IllegalArgumentException("Required argument \"carId\" is missing and does not have an android:defaultValue")
			}
			return DefectsFragmentArgs(__carId)
		}
	}
}
