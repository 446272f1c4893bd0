/*
 * Observes events for the PUK fragment. Kind 0 starts listening for an SMS code. It routes codes
 * to a PukInputListener that stores them as email text and unregisters the push receiver. It then
 * starts Huawei SMS consent with a registered receiver when Huawei services are available, and
 * Google SMS user consent otherwise. Other kinds refresh the session, navigate to login and clear
 * loading.
 */
package app.puk.callbacks

import app.observable.value
import android.content.IntentFilter
import androidx.lifecycle.Observer
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.huawei.hms.support.sms.ReadSmsManager
import com.prirotor.app.app.GmsSmsBroadcastReceiver
import com.prirotor.app.screen.puk.PukFragment
import com.prirotor.app.app.HmsSmsBroadcastReceiver
import app.common.TargetCallback
import app.logging.AppLogger
import app.login.auth.LoginNavDirections

class PukStateObserver(
    private val fragment: PukFragment,
    private val viewModel: AuthViewModel,
    private val kind: Int,
) : Observer<Any?> {
    override fun onChanged(aVoid: Any?) {
        when (kind) {
            // Nothing happens for kind 0 when the fragment has no mainActivity.
            0 -> fragment.mainActivity?.let { mainActivity ->
                AppLogger.debug("listenForSmsOtp")
                mainActivity.smsCodeCallback = PukInputListener(viewModel, 0)
                mainActivity.unregisterPushReceiver(false)
                if (mainActivity.navigationStateLazy.value.isHuaweiAvailable()) {
                    ReadSmsManager.startConsent(mainActivity, null)
                    // The same receiver instance is stored on mainActivity and then registered for
                    // the Huawei SMS-retrieved action.
                    mainActivity.redirectReceiver = HmsSmsBroadcastReceiver(mainActivity)
                    val intentFilter = IntentFilter("com.huawei.hms.auth.api.phone.SMS_RETRIEVED")
                    mainActivity.registerReceiver(mainActivity.redirectReceiver, intentFilter)
                } else {
                    // This path registers no receiver here; it sets a static callback on the
                    // Google receiver class. A null sender asks for consent on a message from any
                    // sender.
                    GmsSmsBroadcastReceiver.smsCallback = TargetCallback(mainActivity as Any, 12)
                    SmsRetriever.getClient(mainActivity).startSmsUserConsent(null)
                }
            }

            else -> {
                fragment.mainActivity?.refreshSession()
                fragment.navController.navigate(LoginNavDirections(0, 0, 0, false))
                viewModel.loadingState.value = false
            }
        }
    }
}
