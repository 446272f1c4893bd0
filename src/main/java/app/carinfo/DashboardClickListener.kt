package app.carinfo

import android.view.View
import androidx.fragment.app.Fragment
import com.prirotor.app.screen.dashboard.DashboardFragment
import app.car.db.VehicleProfile

/**
 * For kinds 0 to 4 the fragment must be a DashboardFragment; a mismatch throws ClassCastException.
 * (The other kind was the material date picker's own header toggle, which the library keeps.)
 */
class DashboardClickListener(
    private val fragment: Fragment,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when(kind) {
            0 -> (fragment as DashboardFragment).showTripMenu(v)
            1 -> (fragment as DashboardFragment).showTripMenu(v)
            2 -> (fragment as DashboardFragment).showNavigationMenu(v)
            3 -> (fragment as DashboardFragment).apply {
                // A missing car profile, or one without a position, leaves the menu closed.
                if((viewModel.carLiveData.value as VehicleProfile?)?.location != null) {
                    showNavigationMenu(v)
                }
            }
            // The two strings are joined with two line separators, so a blank line sits between
            // them.
            4 -> (fragment as DashboardFragment).mainActivity?.showConfirmDialog(
                message = "${fragment.viewModel.localization.getTextResource(
                    2131951644)
                }${System.lineSeparator()}${System.lineSeparator()}${
                fragment.viewModel.localization.getTextResource(
                    2131952083)}"
            )
            else -> {}
        }
    }
}
