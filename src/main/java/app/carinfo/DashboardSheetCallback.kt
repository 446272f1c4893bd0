package app.carinfo

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.prirotor.app.screen.dashboard.DashboardFragment

/**
 * Both callbacks call refreshMap(false) to adjust the map to the bottom sheet's position.
 */
class DashboardSheetCallback(
    val dashboardFragment: DashboardFragment
) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // onSlide fires on every drag frame, so the map is refreshed many times while the sheet
        // moves.
        dashboardFragment.refreshMap(false)
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        dashboardFragment.refreshMap(false)
    }
}
