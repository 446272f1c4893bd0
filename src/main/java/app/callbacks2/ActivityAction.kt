package app.callbacks2

import android.hardware.SensorManager
import com.prirotor.app.R
import com.prirotor.app.app.MainActivity
import q0.Q_2

class ActivityAction(
    private val activity: MainActivity,
    private val kind: Int
) : Function0<Any> {

    /**
     * Kinds 0 and 2 are plain actions that return Unit. Kind 1 returns a value through the same
     * Any result.
     */
    override fun invoke(): Any {
        val activity = this.activity
        when (kind) {
            0 -> {
                val navController = activity.navController
                navController.m(
                    R.id.filterFragment,
                    null,
                    Q_2(
                        false,
                        false,
                        R.id.localePickerFragment,
                        true,
                        false,
                        -1, -1, -1, -1
                    )
                )
                return Unit
            }
            1 ->{
                // "sensor" is the Context.SENSOR_SERVICE name. The caller has to cast the Any
                // result back.
                return activity.getSystemService("sensor") as SensorManager
            }
            else -> {
                activity.hideUnavailableMenuItem()
                return Unit
            }
        }

    }
}
