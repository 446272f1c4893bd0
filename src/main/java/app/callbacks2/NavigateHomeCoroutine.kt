/*
 * Navigates to the login action with pop-up options; CarDetailCallback and selectTrip call it when
 * they finish or find no car.
 */
package app.callbacks2

import com.prirotor.app.R
import com.prirotor.app.app.MainActivity
import androidx.navigation.NavOptions

/** Navigates to the login destination. */
internal fun navigateHome(activity: MainActivity) {
    val nc = (activity).navController
    nc.navigate(R.id.action_global_login, null, NavOptions.Builder().setPopUpTo(2131296833, true).build())
}
