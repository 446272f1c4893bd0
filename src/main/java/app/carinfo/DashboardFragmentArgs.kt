/*
 * Rebuilds the dashboard screen's navigation arguments from a Bundle. Each of the four keys is
 * read only when present; an absent key takes false or 0 instead, so a bundle missing some or all
 * keys still yields a complete object.
 */
package app.carinfo

import android.os.Bundle
import androidx.navigation.NavArgs

data class DashboardFragmentArgs(
	val startDeauthorized: Boolean,
	val menuItemId: Int,
	val pickedYear: Int,
	val pickedMonth: Int,
) : NavArgs {
	companion object {
		@JvmStatic
		fun fromBundle(bundle: Bundle): DashboardFragmentArgs {
			// The class loader is set before any value is read from the bundle.
			bundle.classLoader = DashboardFragmentArgs::class.java.classLoader
			val startDeauthorized: Boolean = if (bundle.containsKey("startDeauthorized")) {
				bundle.getBoolean("startDeauthorized")
			} else {
				false
			}
			val menuItemId: Int = if (bundle.containsKey("menuItemId")) {
				bundle.getInt("menuItemId")
			} else {
				0
			}
			val pickedYear: Int = if (bundle.containsKey("pickedYear")) {
				bundle.getInt("pickedYear")
			} else {
				0
			}
			val pickedMonth: Int = if (bundle.containsKey("pickedMonth")) {
				bundle.getInt("pickedMonth")
			} else {
				0
			}
			return DashboardFragmentArgs(
				startDeauthorized,
				menuItemId,
				pickedYear,
				pickedMonth
			)
		}
	}
}
