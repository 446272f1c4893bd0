package app.login.auth

import android.os.Bundle
import androidx.navigation.NavDirections
import com.prirotor.app.R

/**
 * Directions to the dashboard with its arguments (DashboardFragmentArgs), clearing the sign-in
 * screens from the back stack (global action action_global_dashboard).
 */
class LoginNavDirections(
    val menuItemId: Int,
    val pickedYear: Int,
    val pickedMonth: Int,
    val startDeauthorized: Boolean
) : NavDirections {
    override fun getActionId(): Int = R.id.action_global_dashboard

    override fun getArguments(): Bundle = Bundle().apply {
        putInt("menuItemId", menuItemId)
        putInt("pickedYear", pickedYear)
        putInt("pickedMonth", pickedMonth)
        putBoolean("startDeauthorized", startDeauthorized)
    }
}
