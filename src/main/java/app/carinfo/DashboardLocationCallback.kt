/*
 * Receives location updates and copies each result's lastLocation into the dashboard view model's
 * locationState. It sets autoRefreshFlag to true first.
 */
package app.carinfo

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.prirotor.app.screen.dashboard.DashboardFragment

/**
 * Stores the last received location in the dashboard view model.
 */
class DashboardLocationCallback(
    val dashboardFragment: DashboardFragment
) : LocationCallback() {
    override fun onLocationResult(result: LocationResult) {
        val dashboard = dashboardFragment
        dashboard.getViewModel().autoRefreshFlag.set(true)
        dashboard.getViewModel().locationState.set(result.lastLocation)
    }
}
