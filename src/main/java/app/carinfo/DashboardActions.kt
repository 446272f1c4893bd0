/*
 * Runs one of several DashboardFragment callbacks, picked by the [kind] fixed at construction, so
 * one class can serve several listeners. Kind 0 returns false and every other kind returns Unit.
 * Kinds 1, 3, 4 and 5 redraw the map through refreshMap, and kind 3 also turns off the my-location
 * layer and the map controls. Kind 2 updates the overlays, and kinds 6 and 7 act only when the
 * callback reports true. Any other kind stores p1 as the current location in the view model.
 */
package app.carinfo

import android.location.Location
import app.logging.AppLogger
import app.observable.value
import app.maps.MapHolder
import app.ui.binding.MainScreenBinding
import com.prirotor.app.screen.dashboard.DashboardFragment

/**
 * Dashboard fragment callbacks, selected by [kind].
 */
class DashboardActions(
    val dashboardFragment: DashboardFragment,
    val kind: Int
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> {
                // The value is compared with equals, so a null or any other value skips the menu.
                if (p1 == "CarLocation") {
                    // Show navigation menu when car location is chosen
                    val dashboard = dashboardFragment
                    // The menu opens only while carLiveData holds a car. A null binding passes a
                    // null placeholder to showNavigationMenu.
                    if (dashboard.getViewModel().carLiveData.value != null) {
                        dashboard.showNavigationMenu(
                            (dashboard.binding.binding as MainScreenBinding?)?.placeholder
                        )
                    }
                }
                // Kind 0 returns false whether or not the menu was shown.
                return false
            }

            1 -> {
                dashboardFragment.refreshMap(false)
                return Unit
            }

            2 -> {
                dashboardFragment.updateMapOverlays()
                return Unit
            }

            3 -> {
                val dashboard = dashboardFragment
                dashboard.refreshMap(false)
                // Google and Huawei maps are handled one after the other, each read again from
                // mapHolder. Whichever map the holder carries gets the same settings.
                val mapHolder = dashboard.getViewModel().mapHolder.value as MapHolder?
                if (mapHolder != null) {
                    val googleMap = mapHolder.googleMap
                    if (googleMap != null) {
                        // The setter is wrapped so that a failure is only logged, and the four
                        // uiSettings changes below still apply.
                        try {
                            googleMap.isMyLocationEnabled = false
                        } catch (e: Exception) {
                            AppLogger.logger.error(e, "Failed to disable my location")
                        }
                        googleMap.uiSettings.isCompassEnabled = false
                        googleMap.uiSettings.isMapToolbarEnabled = false
                        googleMap.uiSettings.isMyLocationButtonEnabled = false
                        googleMap.uiSettings.isZoomControlsEnabled = false
                    }
                }
                val mapHolder2 = dashboard.getViewModel().mapHolder.value as MapHolder?
                if (mapHolder2 != null) {
                    val huaweiMap = mapHolder2.huaweiMap
                    if (huaweiMap != null) {
                        try {
                            val activity = dashboard.getMainActivity()
                            // The Huawei layer is turned off only when a main activity exists and
                            // has location permission. Otherwise it is left as it is, but the
                            // controls are still disabled.
                            if (activity != null && activity.hasLocationPermission()) {
                                huaweiMap.isMyLocationEnabled = false
                            }
                        } catch (e: Exception) {
                            AppLogger.logger.error(e, "Failed to disable my location")
                        }
                        huaweiMap.uiSettings.isCompassEnabled = false
                        huaweiMap.uiSettings.isMapToolbarEnabled = false
                        huaweiMap.uiSettings.isMyLocationButtonEnabled = false
                        huaweiMap.uiSettings.isZoomControlsEnabled = false
                    }
                }
                return Unit
            }
            // These kinds differ from kind 1 only by passing true to refreshMap.
            4, 5 -> {
                dashboardFragment.refreshMap(true)
                return Unit
            }

            6 -> {
                // p1 must be a non-null Boolean or the cast throws. A false value does nothing.
                if (p1 as Boolean) {
                    dashboardFragment.getViewModel().syncBluetoothService(true)
                }
                return Unit
            }

            7 -> {
                if (p1 as Boolean) {
                    // If the fragment has no main activity, the session is not refreshed.
                    dashboardFragment.getMainActivity()?.refreshSession()
                }
                return Unit
            }

            else -> {
                // Stores the received location
                val location = p1 as Location?
                dashboardFragment.getViewModel().locationState.set(location)
                // Every kind above 7 lands here. A null p1 is stored too, which clears the
                // location.
                return Unit
            }
        }
    }
}
