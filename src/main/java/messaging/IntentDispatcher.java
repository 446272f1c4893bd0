/*
 * Turns an incoming intent into a Task, either by running PendingBinding on its executor or by
 * sending it through a bound service. handleIntent first replaces a base64 rawData64 extra with
 * decoded bytes, then picks the route from the API level, the app's target SDK and one intent
 * flag. bindService shares one lazily created ServiceBinder among all callers.
 */
package messaging;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ExecutorService;

/**
 * 处理Intent调度
 */
public final class IntentDispatcher {
    /**
     * Created on first use inside the synchronized block of bindService and reused afterwards.
     */
    public static ServiceBinder connectionManager;
    public static final Object lock = new Object();
    public final Object context;
    public final Object executor;

    public static Task bindService(Context context2, Intent intent, boolean isSheet) {
        if (Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "Binding to service");
        }
        ServiceBinder connectionManager;
        // Only the creation and the read are guarded; the local copy lets sending go on outside
        // the lock.
        synchronized (lock) {
            if (IntentDispatcher.connectionManager == null) {
                IntentDispatcher.connectionManager = new ServiceBinder(context2);
            }
            connectionManager = IntentDispatcher.connectionManager;
        }
        // In this case the returned Task always completes at once with -1, whatever happens to the
        // delivery.
        if (isSheet) {
            if (ServiceContainer.getInstance().isEnabled(context2)) {
                ServiceDelivery.deliver(context2, connectionManager, intent);
            } else {
                connectionManager.send(intent);
            }
            return Tasks.forResult(-1);
        }
        return connectionManager.send(intent).continueWith(new exec.TaskExecutor(1), new androidx.transition.z_2(16));
    }

    /**
     * handleIntent casts context to Context and executor to TaskExecutor, so it needs an instance
     * built by the Context constructor.
     */
    public IntentDispatcher(ExecutorService executorService) {
        this.executor = new support.Container();
        this.context = executorService;
    }

    public IntentDispatcher(Context context2) {
        this.context = context2;
        this.executor = new exec.TaskExecutor(1);
    }

    /**
     * 处理并得到结果
     */
    public Task handleIntent(Intent intent) {
        String str = "gcm.rawData64";
        String stringExtra = intent.getStringExtra(str);
        if (stringExtra != null) {
            // The decoded bytes are stored as rawData and the encoded extra is removed, so only
            // one copy remains on the intent.
            intent.putExtra("rawData", Base64.decode(stringExtra, 0));
            intent.removeExtra(str);
        }

        boolean targetsO = PlatformVersion.isAtLeastO();
        Context applicationContext = (Context) this.context;
        boolean hasForegroundFlag = true;
        targetsO = targetsO && applicationContext.getApplicationInfo().targetSdkVersion >= 26;
        // Without that bit set, hasForegroundFlag is false.
        if ((intent.getFlags() & 268435456) == 0) {
            hasForegroundFlag = false;
        }
        // Apps on API 26 or later that target 26 or more and lack the flag go straight to
        // bindService; all other cases run PendingBinding first and let ErrorCodeContinuation
        // decide on a retry.
        return (!targetsO || hasForegroundFlag) ? Tasks.call((exec.TaskExecutor) this.executor, new PendingBinding(applicationContext, intent)).continueWithTask((exec.TaskExecutor) this.executor, new ErrorCodeContinuation(applicationContext, intent, hasForegroundFlag)) : bindService(applicationContext, intent, hasForegroundFlag);
    }
}
