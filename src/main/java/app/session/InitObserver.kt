package app.session

import androidx.lifecycle.Observer
import androidx.navigation.ActionOnlyNavDirections
import com.prirotor.app.R
import app.login.auth.LoginNavDirections
import com.prirotor.app.screen.init.InitFragment

/**
 * kind 0 goes to the remote settings action; any other value navigates with LoginNavDirections.
 */
class InitObserver(
    val fragment: InitFragment,
    val kind: Int,
) : Observer<Any?> {

    override fun onChanged(value: Any?) {

        when (kind) {
            0 -> {
                // Navigate only while the expected destination is still shown
                val current = fragment.navController.currentDestination

                if (current != null && current.id == R.id.initFragment) {
                    fragment.navController.navigate(ActionOnlyNavDirections(R.id.action_init_to_remote_settings))
                }

            }
            else -> {
                val current = fragment.navController.currentDestination
                // Same guard as kind 0: once navigation has left the init screen, a repeated event
                // does nothing instead of navigating again.
                if (current?.id == R.id.initFragment) {
                    val navOptions = LoginNavDirections(0, 0, 0, false)
                    fragment.navController.navigate(navOptions)
                }
            }

        }

    }
}
