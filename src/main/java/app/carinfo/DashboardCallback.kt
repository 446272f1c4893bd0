package app.carinfo

import com.prirotor.app.screen.dashboard.DashboardFragment

/**
 * A yes/no answer (permission result, dialog saved) handed on to the dashboard's [DashboardActions]
 * of the same [kind]: 1 redraws the map, 6 syncs the Bluetooth service once its permissions are
 * granted, 7 refreshes the session once notifications are allowed.
 */
class DashboardCallback(val fragment: DashboardFragment, val kind: Int) : (Boolean?) -> Unit {
    override fun invoke(answer: Boolean?) {
        DashboardActions(fragment, kind).invoke(answer)
    }
}
