package app.callbacks

import app.notifications.NotificationIdCallback
import com.prirotor.app.app.MainActivity

/**
 * Callbacks of several screens, one per [kind]. Kind 1: MainActivity's push token, which is
 * kept in the settings and, while someone is signed in, sent to the server
 * (PUT auth/notifications).
 */
class MultiCaseLambda(val owner: Any, val kind: Int) : (Any?, Any?) -> Unit {
    override fun invoke(first: Any?, second: Any?) {
        when (kind) {
            1 -> {
                val activity = owner as MainActivity
                val token = first as String? ?: return
                activity.getUserStore().setPushId(token)
                if (activity.getSessionStore().currentAuthorization != null) {
                    activity.getApiClient().markNotificationRead(token, NotificationIdCallback(2))
                }
            }
        }
    }
}
