// Stand-in for Huawei Push Kit's HmsMessageService (Huawei HMS is not served here): the service
// the Huawei push client delivers messages and new tokens to. Only the members the app uses.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class HmsMessageService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
