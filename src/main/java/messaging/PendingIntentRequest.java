/*
 * Holds an intent together with its own TaskCompletionSource, through which the Task for this
 * request can be completed.
 */
package messaging;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class PendingIntentRequest {
    public final TaskCompletionSource completionSource = new TaskCompletionSource<>();
    public final Intent intent;

    public PendingIntentRequest(Intent intent) {
        this.intent = intent;
    }
}
