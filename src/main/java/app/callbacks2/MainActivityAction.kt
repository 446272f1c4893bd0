/*
 * Bundles several MainActivity callbacks behind one function type, dispatching on a kind fixed at
 * construction. Kind 2 starts a location-settings check. Its success listener wraps a new instance
 * of this class with kind 3, and its failure goes to ActivityCallbacks. Kind 3 and the exception
 * path of kind 2 both open the system location settings screen with the same request code. Kinds 1
 * and 2 cast the result to a non-null Boolean.
 */
package app.callbacks2

import android.content.Intent
import androidx.core.view.WindowInsetsCompat
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.prirotor.app.app.MainActivity
import app.logging.AppLogger

/**
 * Callback actions for [MainActivity].
 *
 *  - kind 0: applies the top system bar inset as padding
 *  - kind 1: shows the login prompt when the result is true
 *  - kind 2: checks the location settings when the result is true
 *  - other kinds: opens the location settings screen after a successful settings check
 */
internal class MainActivityAction(
    private val activity: MainActivity,
    private val kind: Int
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                // A null insets object ends the call without changing padding.
                val insets = result as WindowInsetsCompat? ?: return
                val bars = insets.getInsets(7)
                // Only the top padding follows the insets; left, right and bottom are set to zero.
                activity.binding.topContainer.setPadding(0, bars.top, 0, 0)
            }

            1 -> {
                val granted = result as Boolean
                if (granted) {
                    activity.showLoginPrompt()
                }
            }

            2 -> {
                val granted = result as Boolean
                if (granted) {
                    // Any exception while building or starting the check is logged and replaced by
                    // opening the settings screen directly.
                    try {
                        val lr = LocationRequest.create()
                        val client = LocationServices.getSettingsClient(activity)
                        client.checkLocationSettings(
                                LocationSettingsRequest.Builder().addLocationRequest(lr).build()
                            )
                            .addOnSuccessListener(
                                activity,
                                SuccessMarkerListener(MainActivityAction(activity, 3), 0)
                            )
                            .addOnFailureListener(
                                activity,
                                ActivityCallbacks(
                                    activity,
                                    0
                                )
                            )
                    } catch (e: Exception) {
                        AppLogger.log.error(
                            e,
                            "Failed to resolve location availability, falling back to settings screen"
                        )
                        activity.startActivityForResult(
                            Intent("android.settings.LOCATION_SOURCE_SETTINGS"),
                            10005
                        )
                    }
                }
            }

            else -> {
                // The response is cast but not read; reaching this branch always opens the
                // settings screen.
                val response = result as LocationSettingsResponse?
                AppLogger.log.warn("Location not requested automatically due to unexpected success, falling back to settings screen")
                activity.startActivityForResult(
                    Intent("android.settings.LOCATION_SOURCE_SETTINGS"),
                    10005
                )
            }
        }
    }
}
