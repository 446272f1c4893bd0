/*
 * Runs deferred dashboard map work chosen by kind: kind 0 applies map padding, kind 1 refreshes
 * the map and fits the camera, and any other kind requests location permission. Kind 1 records its
 * progress in the view model's dirty, updating and pending flags, so repeated runs stop moving the
 * camera once both positions have been fitted.
 */
package app.carinfo

import app.ui.binding.MainScreenBinding
import com.prirotor.app.screen.dashboard.DashboardFragment
import app.format.toLatLng
import app.observable.value
import app.maps.GeoPoint
import kotlin.math.roundToInt

class DashboardRunnable(
    private val fragment: DashboardFragment,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> fragment.applyMapPadding()
            1 -> {
                fragment.refreshMap(false)
                val viewModel = fragment.viewModel
                if (viewModel.mapHolder.get() != null && !viewModel.sleepingFlag.get()) {
                    val dirtyFlag = viewModel.dirtyFlag
                    val updatingFlag = viewModel.updatingFlag
                    if (!dirtyFlag.get() || !updatingFlag.get()) {
                        val carLatLngCheck = viewModel.tripsLiveData.value?.carPoint ?: viewModel.carLiveData.value?.location
                        val locLatLngCheck = viewModel.tripsLiveData.value?.userPoint ?: viewModel.locationState.get()?.toLatLng()
                        if (carLatLngCheck == null && locLatLngCheck == null) {
                            viewModel.mapHolder.get()?.move(viewModel.lazyHelper.value)
                        } else {
                            // Only one of the two positions is known
                            val incomplete = carLatLngCheck == null || locLatLngCheck == null
                            // A fit with only one point runs only while dirtyFlag is false. A fit
                            // with both points always runs.
                            if (!incomplete || !dirtyFlag.get()) {
                                viewModel.mapHolder.get()?.also { mh ->
                                    val pendingFlag = dirtyFlag.get() || viewModel.pendingFlag.get()
                                    var pendingPadding: Int? = null
                                    val mapView = (fragment.binding.binding as MainScreenBinding?)?.mapView
                                    if (mapView != null) {
                                        // The padding is 15% of the measured map width, so a 1000
                                        // px map gives 150 px. Without a map view a dimension
                                        // resource is used, and without a context the padding
                                        // stays null.
                                        pendingPadding = (mapView.measuredWidth * 0.15F).roundToInt()
                                    } else {
                                        fragment.context?.resources?.also {
                                            pendingPadding = it.getDimensionPixelSize(2131100231)
                                        }
                                    }
                                    // The user position is added first and the car second, and
                                    // unknown positions are skipped.
                                    mh.moveToPoints(arrayListOf<GeoPoint>().also { ll ->
                                        locLatLngCheck?.also {
                                            ll.add(GeoPoint(it.latitude, it.longitude))
                                        }
                                        carLatLngCheck?.also {
                                            ll.add(GeoPoint(it.latitude, it.longitude))
                                        }
                                    }, pendingFlag, pendingPadding)
                                    // After a complete fit, dirty and updating are both true, so
                                    // the check above blocks later runs. After a one-point fit,
                                    // updating stays false, so a later run can still fit both
                                    // points.
                                    viewModel.pendingFlag.set(false)
                                    dirtyFlag.set(true)
                                    updatingFlag.set(!incomplete)
                                }
                            }
                        }
                    }
                }
            }
            else -> fragment.requestLocationPermission(true)
        }
    }
}
