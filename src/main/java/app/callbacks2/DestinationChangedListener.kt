/*
 * Hides the soft keyboard on MainActivity whenever the navigation controller moves to another
 * destination, so input opened on one screen does not stay over the next.
 */
package app.callbacks2

import android.os.Bundle
import app.format.hideKeyboard
import com.prirotor.app.app.MainActivity
import androidx.navigation.NavController
import androidx.navigation.NavDestination

class DestinationChangedListener(
    private val activity: MainActivity
) : NavController.OnDestinationChangedListener {

    override fun onDestinationChanged(
        navController: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        val activity = this.activity
        activity.hideKeyboard()
    }
}
