/*
 * Saves the private-mode dialog's spinner choice and reports a date to the callback when a dialog
 * button is pressed. turnOff selects which settings field and preference key store the position.
 */
package app.carinfo

import app.ui.binding.SpinnerBinding
import com.prirotor.app.screen.dashboard.DashboardFragment
import android.content.DialogInterface
import java.util.Calendar
import java.util.Date

class PrivateModeDialogListener(
    private val turnOff: Boolean,
    private val fragment: DashboardFragment,
    private val bodyBinding: SpinnerBinding,
    private val callback: ((Date?, Boolean, Boolean)->Unit)?,
    private val enabled: Boolean?
): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        if(turnOff) fragment.viewModel.settingsProvider.apply {
            carYearCount = bodyBinding.spinner.selectedItemPosition
            prefs.edit().putInt("PrivateModeSelectionTurnOff", carYearCount).apply()
        } else fragment.viewModel.settingsProvider.apply {
            carVersionCode = bodyBinding.spinner.selectedItemPosition
            prefs.edit().putInt("PrivateModeSelectionTurnOn", carVersionCode).apply()
        }
        // Position 0 means today, 1 means tomorrow and 2 means the Sunday of the current calendar
        // week, as set by DAY_OF_WEEK. Any other position gives no date.
        val calendar = (when(bodyBinding.spinner.selectedItemPosition) {
            0 -> Calendar.getInstance()
            1 -> Calendar.getInstance().apply { add(Calendar.DAY_OF_WEEK, 1) }
            2 -> Calendar.getInstance().apply { set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY) }
            else -> null
        })?.also {
            // End of the selected day
            it.set(Calendar.HOUR_OF_DAY, 23)
            it.set(Calendar.MINUTE, 59)
            it.set(Calendar.SECOND, 59)
            it.set(Calendar.MILLISECOND, 999)
        }
        // When enabled is null, the callback gets the end-of-day date (or null) and the inverse of
        // turnOff. Otherwise it gets the current time and turnOff itself. The last argument is
        // true only for BUTTON_POSITIVE (-1).
        callback?.invoke(
            if (enabled == null) calendar?.time else Calendar.getInstance().time,
            if (enabled == null) !turnOff else turnOff,
            i == -1
        )
    }
}
