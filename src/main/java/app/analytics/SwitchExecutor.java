/*
 * Runs each task by a fixed mode: inline on the calling thread, posted to the main looper, on a
 * new thread, or posted to the handler from MainThreads.
 */
package app.analytics;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import app.threading.MainThreads;

public final class SwitchExecutor implements Executor {
    public final int mode;

    public SwitchExecutor(int mode) {
        this.mode = mode;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                runnable.run();
                break;
            case 1:
                new Handler(Looper.getMainLooper()).post(runnable);
                break;
            case 2:
                new Thread(runnable).start();
                break;
            case 3:
                MainThreads.getHandler().post(runnable);
                break;
            // Any mode other than 0 to 3 runs inline, like mode 0.
            default:
                runnable.run();
                break;
        }
    }
}
