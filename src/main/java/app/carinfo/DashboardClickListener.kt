package app.carinfo

import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.datepicker.MaterialDatePicker
import com.prirotor.app.screen.dashboard.DashboardFragment
import app.car.db.VehicleProfile

/**
 * For kinds 0 to 4 the fragment must be a DashboardFragment, and for any other kind a
 * MaterialDatePicker. A mismatch throws ClassCastException.
 */
class DashboardClickListener(
    private val kind: Int,
    private val fragment: Fragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        when(kind) {
            0 -> (fragment as DashboardFragment).toggleNavigationMenu(v)
            1 -> (fragment as DashboardFragment).toggleNavigationMenu(v)
            2 -> (fragment as DashboardFragment).showNavigationMenu(v)
            3 -> (fragment as DashboardFragment).apply {
                // A missing car profile, or one that is not visible, leaves the menu closed.
                if((viewModel.carLiveData.value as VehicleProfile?)?.visible == true) {
                    showNavigationMenu(v)
                }
            }
            // The two strings are joined with two line separators, so a blank line sits between
            // them.
            4 -> (fragment as DashboardFragment).mainActivity?.showConfirmDialog(
                message = "${fragment.viewModel.stringsProvider.getString(
                    2131951644)
                }${System.lineSeparator()}${System.lineSeparator()}${
                fragment.viewModel.stringsProvider.getString(
                    2131952083)}"
            )
            else -> MaterialDatePicker.k(fragment as MaterialDatePicker, v)
        }
    }
}
