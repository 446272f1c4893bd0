// Stand-in for Huawei HMS Account Kit's com.huawei.hms.support.sms.ReadSmsManager (not served):
// only startConsent, which on a Huawei phone asks the system to pass the next SMS with a code to
// the app as the broadcast com.huawei.hms.auth.api.phone.SMS_RETRIEVED. No Huawei system is here,
// so it starts nothing; a test or the start sends that broadcast itself.
package com.huawei.hms.support.sms;

import android.app.Activity;

public final class ReadSmsManager {
    private ReadSmsManager() {
    }

    public static void startConsent(Activity activity, String phoneNumber) {
    }
}
