package dashboard

import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationResult
import com.prirotor.app.screen.dashboard.DashboardFragment

/**
 * Stores the last location Huawei's location service reported in the dashboard view model (the
 * twin of app.carinfo.DashboardLocationCallback).
 */
class HuaweiLocationCallback(val dashboardFragment: DashboardFragment) : LocationCallback() {
    override fun onLocationResult(result: LocationResult?) {
        val location = result?.lastLocation ?: return
        dashboardFragment.viewModel.autoRefreshFlag.set(true)
        dashboardFragment.viewModel.locationState.set(location)
    }
}
