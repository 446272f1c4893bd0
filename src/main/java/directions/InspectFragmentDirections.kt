package directions

import androidx.navigation.NavDirections
import app.login.auth.LoginNavDirections

/** Where the inspection screen goes when it is done: the dashboard, opened at [menuItemId]. */
object InspectFragmentDirections {
    fun navAction(menuItemId: Int, startDeauthorized: Boolean): NavDirections =
        LoginNavDirections(menuItemId, 0, 0, startDeauthorized)
}
