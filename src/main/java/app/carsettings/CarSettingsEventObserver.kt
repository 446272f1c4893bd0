package app.carsettings

import androidx.lifecycle.Observer
import com.prirotor.app.R
import com.prirotor.app.screen.carSettings.CarSettingsFragment

/**
 * Observes one-shot events of the car settings screen on behalf of [fragment].
 *
 * [kind] 0 shows a message; any other value reports the received [Throwable].
 */
class CarSettingsEventObserver(private val fragment:CarSettingsFragment, private val kind: Int): Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 ->
                fragment.mainActivity?.showSnackbarById(R.string.tap_long_to_settings)
            else -> {
                // A null value passes through this cast; a non-null value that is not a Throwable
                // throws ClassCastException.
                val t = value as Throwable?
                fragment.mainActivity?.handleError(t)
            }
        }
    }
}
