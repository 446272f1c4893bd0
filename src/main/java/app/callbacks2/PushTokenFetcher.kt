/*
 * Chooses a push-token source by asking the CacheManager held in the activity's eventBusLazy
 * whether Huawei services are available, then hands off to one of two companion helpers. Both
 * helpers report through the same callback: a token with a null error on success, or a null token
 * with the exception on failure. The HMS helper answers before fetch returns, while the Firebase
 * helper answers later from a task listener.
 */
package app.callbacks2

import app.bluetooth.ResultCallback
import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.hms.aaid.HmsInstanceId
import com.prirotor.app.app.MainActivity
import app.logging.AppLogger
import app.maps.CacheManager
import com.huawei.agconnect.config.AGConnectServicesConfig

// Fetches a push token from HMS when it is available, otherwise from Firebase, and passes it to the callback.
class PushTokenFetcher(
    private val activity: MainActivity,
    private val callback: (String?, Exception?) -> Unit
) {

    suspend fun fetch() {
        if ((activity.eventBusLazy.value as CacheManager).isHuaweiAvailable()) {
            getHmsPushToken(activity.eventBusLazy.value as CacheManager, callback)
        } else {
            getFcmPushToken(activity.eventBusLazy.value as CacheManager, callback)
        }
    }

    companion object {

        /**
         * Reads the app id under the client/app_id key, or null when it is absent, and requests a
         * token for the HCM scope; any exception, including one raised by the !! on a null
         * instance, is caught and reported through the callback.
         */
        private suspend fun getHmsPushToken(
            pushNotificationsManager: CacheManager,
            callback: (String?, Exception?) -> Unit
        ) {
            try {
                AppLogger.debug("Getting pushToken from HMS")
                val appId: String? =
                    AGConnectServicesConfig.fromContext(pushNotificationsManager.context).getString(
                        "client/app_id",
                        null
                    )
                val hmsInstanceId: HmsInstanceId? =
                    HmsInstanceId.getInstance(pushNotificationsManager.context)
                val pushToken = hmsInstanceId!!.getToken(appId, "HCM")
                callback(pushToken, null)
            } catch (ex: Exception) {
                AppLogger.error(ex, "Failed to register push notifications with HMS")
                callback(null, ex)
            }
        }

        private suspend fun getFcmPushToken(
            pushNotificationsManager: CacheManager,
            callback: (String?, Exception?) -> Unit
        ) {
            try {
                AppLogger.debug("Getting pushToken from Firebase")
                val instance: FirebaseMessaging? = FirebaseMessaging.getInstance()
                // The callback runs when the token task completes, so the try block only covers
                // getting the instance and attaching the listener.
                instance!!.getToken().addOnCompleteListener(ResultCallback { token, _ -> callback(token as String?, null) })
            } catch (ex: Exception) {
                AppLogger.error(ex, "Failed to register push notifications with Firebase")
                callback(null, ex)
            }
        }
    }

}
