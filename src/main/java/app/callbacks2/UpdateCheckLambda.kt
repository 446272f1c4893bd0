package app.callbacks2

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import android.app.Activity

/**
 * Receives the update info that MainActivity asks for on every resume: an available update (or
 * one already in progress) is started as an immediate, forced update whose result comes back to
 * MainActivity.onActivityResult as request 10003.
 */
class UpdateCheckLambda(
    val kind: Int,
    private val appUpdateManager: AppUpdateManager,
    private val activity: Activity,
) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        val info = result as AppUpdateInfo
        val availability = info.updateAvailability()
        if ((availability == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
            || availability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
        ) {
            appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, 10003)
        }
        return Unit
    }
}
