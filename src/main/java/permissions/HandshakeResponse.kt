package permissions

import com.prirotor.app.screen.dashboard.DashboardFragment

/**
 * One location-permission request of the dashboard: MainActivity answers it (pendingCallback) with
 * whether the permission was granted. [background] tells whether background access is wanted;
 * [result] is true when the permission asked for is the last one needed (the background one on
 * Android 10 and later, or any one before).
 */
class HandshakeResponse(val background: Boolean, val fragment: DashboardFragment) : (Any?) -> Unit {
    var result: Boolean = false

    override fun invoke(granted: Any?) {
        if (granted != true) return
        fragment.startLocationUpdates()
        // Background access can only be asked for once foreground access is held.
        if (background && !result) {
            fragment.requestLocationPermission(true)
        }
    }
}
