/*
 * Reacts to the dialog's event streams in the way its type selects. Type 0 ignores the value and
 * shows a localized message, type 1 forwards the Boolean to onSaved and dismisses the dialog, and
 * any other type hands the Throwable to handleError.
 */
package app.talvevan

import androidx.lifecycle.Observer
import com.prirotor.app.R
import com.prirotor.app.app.MainActivity

class TalveVanObserver(private val fragment: TalveVanDialogFragment, private val type: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (type) {
            0 -> {
                val activity = fragment.activity
                // If the activity is missing or not a MainActivity, the event is dropped.
                if (activity is MainActivity) {
                    activity.showMessageDialog(
                        fragment.viewModel.localization.getTextResource(R.string.RadioWithDevice)
                    )
                }
            }
            1 -> {
                val saved = value as Boolean?
                fragment.onSaved?.invoke(saved)
                fragment.dialog?.dismiss()
            }
            else -> {
                // This cast is to a non-null type, so a null value throws before the activity
                // check.
                val error = value as Throwable
                val activity = fragment.activity
                if (activity is MainActivity) {
                    activity.handleError(error)
                }
            }
        }
    }
}
