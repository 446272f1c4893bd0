/*
 * Stores a result callback in a field of MainActivity and then starts a runtime permission
 * request. Kind 0 uses onPermissionResult and the other kind uses pendingDialogCallback, each
 * paired with its own request code.
 */
package app.callbacks2

import android.Manifest
import androidx.core.app.ActivityCompat
import com.prirotor.app.app.MainActivity

/**
 * Stores [callback] on the activity and requests permissions.
 *
 *  - kind 0: Bluetooth scan and connect permissions
 *  - other kinds: post-notifications permission
 */
class PermissionRequester(
    private val activity: MainActivity,
    private val callback: (Boolean) -> Unit,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                // The callback is stored before the request starts, so it is already in place when
                // the result arrives.
                activity.onPermissionResult = callback
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ),
                    10006
                )
            }

            else -> {
                activity.pendingDialogCallback = callback
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    10007
                )
            }
        }
    }
}
