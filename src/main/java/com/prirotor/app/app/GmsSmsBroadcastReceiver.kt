package com.prirotor.app.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives the SMS retriever broadcast started by SmsRetriever.startSmsUserConsent and hands the
 * consent intent of the received message to [smsCallback].
 */
class GmsSmsBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras ?: return
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as Status?
        if (status?.statusCode == CommonStatusCodes.SUCCESS) {
            val consentIntent = extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT) ?: return
            smsCallback?.invoke(consentIntent)
        }
    }

    companion object {
        @JvmStatic
        var smsCallback: ((Intent) -> Unit)? = null
    }
}
