// Stand-in for Huawei's HmsInstanceId (Huawei HMS is not served here). There are no HMS core
// services on this device, so asking for a push token fails as it does on a phone without them.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws Exception {
        throw new Exception("HMS Core is not available");
    }
}
