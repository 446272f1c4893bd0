package base

import androidx.core.app.ActivityCompat
import com.prirotor.app.app.MainActivity

/**
 * The button of the permission explanation dialog: stores [request] as the activity's pending
 * callback and asks for [permission] (request code 10001, answered in onRequestPermissionsResult).
 */
class PermissionDialogCallback(
    val activity: MainActivity,
    val request: (Any?) -> Unit,
    val permission: String,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        activity.pendingCallback = request
        ActivityCompat.requestPermissions(activity, arrayOf(permission), 10001)
    }
}
