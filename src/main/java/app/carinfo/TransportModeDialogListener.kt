/*
 * Saves the transport-mode spinner choice to settings and preferences, then calls the callback at
 * most once with an end-of-day date, the negation of noDate, and whether the positive button was
 * pressed.
 */
package app.carinfo

import app.ui.binding.SpinnerRowBinding
import com.prirotor.app.screen.dashboard.DashboardFragment
import android.content.DialogInterface
import java.util.Calendar
import java.util.Date

class TransportModeDialogListener(
    private val fragment: DashboardFragment,
    private val bodyBinding: SpinnerRowBinding,
    private val callback: ((Date?, Boolean, Boolean)->Unit)?,
    private val noDate: Boolean
): DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        fragment.viewModel.settingsProvider.apply {
            carPhotoCount = bodyBinding.spinner.selectedItemPosition
            prefs.edit().putInt("TransportModeSelection", carPhotoCount).apply()
        }
        (when(bodyBinding.spinner.selectedItemPosition) {
            // Position 0 means today and 1 means tomorrow. Any other position leaves the date
            // null, and the elvis branch below then reports null.
            0 -> Calendar.getInstance()
            1 -> Calendar.getInstance().apply { add(Calendar.DAY_OF_WEEK, 1) }
            else -> null
        })?.also {
            // End of the selected day
            it.set(Calendar.HOUR_OF_DAY, 23)
            it.set(Calendar.MINUTE, 59)
            it.set(Calendar.SECOND, 59)
            it.set(Calendar.MILLISECOND, 999)
        }?.also {
            // Even with a date chosen, noDate forces a null date.
            callback?.invoke(if(noDate) null else it.time, noDate.not(), i == -1)
        }?: callback?.invoke(null, noDate.not(), i == -1)
    }
}
