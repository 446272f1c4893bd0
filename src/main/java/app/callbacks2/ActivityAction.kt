/*
 * Performs a MainActivity action chosen by kind and returns its result: 0 navigates to login, 1
 * returns the SensorManager, and any other kind hides the unavailable menu item.
 */
package app.callbacks2

import android.hardware.SensorManager
import com.prirotor.app.R
import com.prirotor.app.app.MainActivity
import androidx.navigation.NavOptions

class ActivityAction(
    private val activity: MainActivity,
    private val kind: Int
) : Function0<Any> {

    override fun invoke(): Any {
        val activity = this.activity
        when (kind) {
            0 -> {
                val navController = activity.navController
                // An inclusive popUpTo of mobile_navigation removes that whole graph from the back
                // stack before login opens.
                navController.navigate(
                    R.id.action_global_login,
                    null,
                    NavOptions.Builder().setPopUpTo(R.id.mobile_navigation, true).build()
                )
                return Unit
            }
            1 ->{
                return activity.getSystemService("sensor") as SensorManager
            }
            else -> {
                activity.hideUnavailableMenuItem()
                return Unit
            }
        }

    }
}
