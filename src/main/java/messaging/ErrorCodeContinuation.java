/*
 * Follows up an attempt to handle an intent by retrying through IntentDispatcher.bindService when
 * the earlier task's result calls for it, and otherwise returns that task unchanged.
 */
package messaging;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class ErrorCodeContinuation implements Continuation {
  public final Context context;
  public final Intent intent;
  public final boolean isSheet;

  public ErrorCodeContinuation(Context context, Intent intent, boolean isSheet) {
    this.context = context;
    this.intent = intent;
    this.isSheet = isSheet;
  }

  @Override
  public final Object then(Task task) {
    // The version check comes first, so the result is read and unboxed only on O or later; there,
    // a result of 402 triggers the retry.
    return PlatformVersion.isAtLeastO()
            && ((Integer) task.getResult()).intValue() == 402
        ? IntentDispatcher.bindService(this.context, this.intent, this.isSheet)
            .continueWith(new exec.TaskExecutor(1), new androidx.transition.z_2(15))
        : task;
  }
}
