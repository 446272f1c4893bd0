package com.prirotor.app.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.logging.AppLogger
import com.huawei.hms.support.api.client.Status

/**
 * Receives Huawei's SMS-retrieved broadcast that ReadSmsManager.startConsent starts and hands the
 * message to [activity], which reads the PUK code from it.
 */
class HmsSmsBroadcastReceiver(private val activity: MainActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || intent.action != "com.huawei.hms.auth.api.phone.SMS_RETRIEVED") return
        val extras = intent.extras
        @Suppress("DEPRECATION")
        val status = extras?.get("com.huawei.hms.auth.api.phone.EXTRA_STATUS") as? Status
        // A missing or non-Status extra takes the failure branch.
        if (status?.statusCode == 0) {
            val message = extras.getString("com.huawei.hms.auth.api.phone.EXTRA_SMS_MESSAGE")
            AppLogger.debug("listenForSmsOtp onSuccess")
            activity.unregisterPushReceiver(message == null)
            activity.extractSmsCode(message)
        } else {
            AppLogger.debug("listenForSmsOtp onFailure")
            activity.unregisterPushReceiver(true)
        }
    }
}
