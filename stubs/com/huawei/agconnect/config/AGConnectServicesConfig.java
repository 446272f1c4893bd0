// Stand-in for Huawei AppGallery Connect's AGConnectServicesConfig (not served here): the app's
// agconnect-services values; this build has none, so every lookup gives its default.
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {
    private AGConnectServicesConfig() {
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    public String getString(String path, String defaultValue) {
        return defaultValue;
    }
}
