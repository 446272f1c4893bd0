package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A Future that also accepts a SequentialWorker listener, run through the given executor.
 */
public interface CallbackFuture extends Future {

    public void addListener(SequentialWorker listener, Executor executor);

}
