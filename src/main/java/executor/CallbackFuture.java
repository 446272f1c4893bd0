package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A Future that also accepts a listener, run through the given executor when it completes.
 */
public interface CallbackFuture extends Future {

    public void addListener(Runnable listener, Executor executor);

}
