/*
 * A single Runnable that carries many unrelated small jobs and picks one by the integer kind fixed
 * at construction, with owner and payload as untyped slots that each branch casts to the types it
 * needs. Most kinds run once and finish. Kind 9 runs a batch of dispatcher tasks and may
 * re-dispatch itself, kind 10 drains a ConverterHolder queue under that queue's lock, and kind 17
 * reposts itself on a Handler until its log source stops. Kinds 11 to 13 pass a task's outcome to
 * the listener stored in a ListenerEntry while holding that entry's lock.
 */
package executor;

import recognition.RecognitionClient;

import recreate.RecreationCallbacks;
import recreate.Recreator;

import app.dispatch.FontListener;

import app.io.StorageUtils;

import async.CoroutineDispatch;
import async.PendingContinuation;
import async.TaskDispatcher;

import task.BottomSheetBinding;
import task.CompletableTask;
import task.CompleteListener;
import task.FailureListener;
import task.SuccessListener;

import listener.ListenerEntry;

import batch.BatchingLogSource;

import sequential.ConverterHolder;

import analytics.AnalyticsConnector;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.ViewTreeObserver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import threading.MainThreads;

import flow.FlowSource;

/**
 * 按 kind 分派执行不同任务的 Runnable。
 */
public final class SequentialWorker implements Runnable {
    /**
     * Selects the branch of both run and toString, and never changes, so one instance always
     * repeats the same job.
     */
    public final int kind;
    public final Object owner;
    /**
     * Unlike owner it is mutable: kinds 9 and 10 overwrite it with the task that is running or is
     * next to run, and kind 10's toString reads it.
     */
    public Object payload;

    /**
     * Takes owner before payload, while the three-argument constructor takes payload first, so
     * callers must pass the order that the chosen kind casts to.
     */
    public SequentialWorker(int kind, Object owner, Object payload, boolean isAnimating) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    public SequentialWorker(int kind, Object payload, Object owner) {
        this.kind = kind;
        this.payload = payload;
        this.owner = owner;
    }

    /**
     * Queue-draining worker for a ConverterHolder; payload stays null until drainQueue takes a
     * task.
     */
    public SequentialWorker(ConverterHolder parent) {
        this.kind = 10;  // drainQueue 分支
        this.owner = parent;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:  // Future 回调分支
                // Kind 0 reports a finished Future: an ExecutionException is unwrapped to its
                // cause, other runtime exceptions and errors are passed as they are, and onSuccess
                // runs only when a value was obtained.
                WifiScanState scanner = (WifiScanState) owner;
                Future<?> source = (Future<?>) payload;
                Object value;
                try {
                    value = StorageUtils.getUninterruptibly(source);
                } catch (ExecutionException e) {
                    scanner.onFailure(e.getCause());
                    break;
                } catch (RuntimeException | Error e) {
                    scanner.onFailure(e);
                    break;
                }
                scanner.onSuccess(value);
                break;
            case 1:  // 移除活动识别请求分支
                RecognitionClient client = (RecognitionClient) owner;
                String pkg = (String) payload;
                // Any exception during removal is logged and dropped, so this kind never throws
                // out of run.
                try {
                    log.AppLogger.e("ActivityRecognitionClientImpl", "uninstall:" + pkg + " remove AR and AT request start");
                    recognition.RecognitionClientImpl arClient = client.impl;
                    recognition.RecognitionClientImpl atClient = client.impl;
                    arClient.service.getRecognitionRequestMapping().removeActivityUpdatesMappingInfoByPackageName(pkg);
                    atClient.service.getTransitionMappingManager().removeActivityTransitionMappingInfoByPackageName(pkg);
                    atClient.service.scheduleTimer();
                    atClient.packages.remove(pkg);
                    atClient.worker.getLooper().quitSafely();
                    log.AppLogger.d("ActivityRecognitionClientImpl", "uninstall:" + pkg + " remove AR and AT request success!");
                } catch (Exception e) {
                    log.AppLogger.error("ActivityRecognitionClientImpl", "uninstall:" + pkg + " remove AR and AT exception");
                }
                break;
            case 2:  // 记录正在重建的 token
                RecreationCallbacks manager = (RecreationCallbacks) payload;
                manager.recreatingToken = owner;
                break;
            case 3:  // 注销回调分支
                Application app = (Application) payload;
                app.unregisterActivityLifecycleCallbacks((RecreationCallbacks) owner);
                break;
            case 4:  // 重建Activity分支
                // Uses the reflective method that takes a reason string when it was found, and
                // otherwise falls back to the two-argument form.
                try {
                    Method stopMethod = Recreator.stopWithReason;
                    if (stopMethod != null) {
                        stopMethod.invoke(payload, owner, false, "AppCompat recreation");
                    } else {
                        Recreator.stopWithoutReason.invoke(payload, owner, false);
                    }
                } catch (RuntimeException e) {
                    // Only an exception whose class is exactly RuntimeException and whose message
                    // starts with "Unable to stop" propagates; subclasses are swallowed, and every
                    // other Throwable, including an InvocationTargetException that wraps the
                    // target's exception, is only logged.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable e) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e);
                }
                break;
            case 5:  // 恢复挂起（正常完成）
                Unit unit = Unit.INSTANCE;
                PendingContinuation cont = (PendingContinuation) owner;
                cont.resumeOn((TaskDispatcher) payload, unit);
                break;
            case 6:  // 恢复挂起（正常完成）
                Unit nunit = Unit.INSTANCE;
                looper.LooperDispatcher ccont = (looper.LooperDispatcher) owner;
                PendingContinuation deferred = (PendingContinuation) payload;
                deferred.resumeOn(ccont, nunit);
                break;
            case 7:  // 资源回调分支
                font.CheckedListener listener = (font.CheckedListener) payload;
                FontListener responder = (FontListener) listener.callback;
                // If the listener's callback has been cleared, nothing is delivered.
                if (responder != null) {
                    responder.onFontRetrieved((Typeface) owner);
                }
                break;
            case 8:  // Consumer 分支
                function.ValueConsumer callback = (function.ValueConsumer) payload;
                callback.accept(owner);
                break;
            case 9:  // Dispatch 分支
                scheduling.BoundedDispatcher dispatch = (scheduling.BoundedDispatcher) owner;
                Runnable block = (Runnable) payload;
                // Runs tasks back to back: after the 16th task, when taskCount reaches 16, the
                // loop goes on only while the dispatcher reports that no dispatch is needed, and
                // otherwise it hands this worker back to the dispatcher.
                int taskCount = 0;
                do {
                    try {
                        block.run();
                    } catch (Throwable th) {
                        // A failing task is passed to the coroutine exception handler, so the loop
                        // continues with the next task.
                        CoroutineDispatch.handle(th, EmptyCoroutineContext.INSTANCE);
                    }
                    block = dispatch.nextTask();
                    if (block == null) return;
                    // Keeping the next task in payload means that a re-dispatched run starts with
                    // that task rather than repeating the one just finished.
                    payload = block;
                } while (++taskCount < 16 || !dispatch.dispatcher.needsDispatch());

                dispatch.dispatcher.dispatch(dispatch, this);
                break;
            case 10:  // drainQueue 分支
                try {
                    drainQueue();
                    break;
                } catch (Error e) {
                    // An Error leaving drainQueue would otherwise keep state at 4, and every later
                    // drain would then return at once, so state is reset under the queue lock
                    // before the Error is rethrown.
                    synchronized (((ConverterHolder) owner).queue) {
                        ((ConverterHolder) owner).state = 1;
                    }
                    throw e;
                }
            case 11:  // 完成回调
                this.dispatchComplete();
                break;

            case 12:  // 失败回调
                this.dispatchFailure();
                break;

            case 13:  // 成功回调
                this.dispatchSuccess();
                break;
            case 14:  // 执行 Callable 并写入结果
                CompletableTask task = (CompletableTask) payload;
                Callable<?> callable = (Callable<?>) owner;

                try {
                    // Only Exception is caught, so an Error from the callable propagates and
                    // leaves the task without a result.
                    task.setResult(callable.call());
                } catch (Exception e) {
                    task.setException(e);
                }
                break;
            case 15:  // 以异常恢复 Continuation
                // Going through intercepted sends the resumption through the continuation's
                // interceptor, if its context has one, instead of running it inline here.
                Continuation c = IntrinsicsKt.intercepted((Continuation) payload);
                Result.Companion companion = Result.Companion;
                c.resumeWith(kotlin.ResultKt.createFailure((Throwable) owner));
                break;
            case 16:
                AnalyticsConnector.deliver((AnalyticsConnector) owner, (event.AnalyticsEvent) payload);
                break;
            case 17:  // 定时批量刷新
                this.scheduleFlush();
                break;
            case 18:  // 按需开启 StrictMode 后执行任务
                work.WorkerFactory executor = (work.WorkerFactory) owner;
                // The policy applies to the current thread and uses penaltyDeath, so network
                // access made by the task ends the process.
                if (executor.detectNetwork) {
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build());
                }

                try {
                    ((Runnable) payload).run();
                } catch (Throwable th) {
                    // Any Throwable from the task, Errors included, goes to the factory's error
                    // handler instead of up the thread.
                    executor.errorHandler.handle(th);
                }
                break;
            case 19:  // 首次绘制后移除监听
                core.StartupTrace appStartTrace = core.StartupTrace.getInstance();
                MainThreads.check();
                // The first-draw flag and the finished state are set before the listener is
                // removed and the callbacks are cleared.
                appStartTrace.firstDrawDone.set(true);
                ((draw.DrawObserver) owner).state.finished = true;

                ViewTreeObserver viewTreeObserver = ((draw.DrawObserver) owner).view.getViewTreeObserver();
                ViewTreeObserver.OnDrawListener drawListener = (ViewTreeObserver.OnDrawListener) payload;
                viewTreeObserver.removeOnDrawListener(drawListener);  // 移除监听器
                ((draw.DrawObserver) owner).state.callbacks.clear();                  // 重置状态
                break;
            case 20:  // 加载结果回调分支
                loader.LoaderTask state = (loader.LoaderTask) owner;
                // The cancelled flag chooses between the two loader callbacks, and status becomes
                // 3 after whichever one returns.
                if (state.cancelled.get()) {
                    state.loader.dispatchOnCancelled(state, payload);
                } else {
                    state.loader.dispatchOnLoadComplete(state, payload);
                }
                state.status = 3;
                break;
            default:
                // Every kind not listed above, including negative values, emits the payload flow
                // into the merger's collector.
                flow.FlowMerger merged = (flow.FlowMerger) owner;
                collect.Sink collector = merged.collector;
                FlowSource innerFlow = (FlowSource) payload;
                ((collect.QueueSink) collector).emit(innerFlow);
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 0: {
                text.DescriptionBuilder builder = new text.DescriptionBuilder(SequentialWorker.class.getSimpleName());
                core.ValueHolder holder = new core.ValueHolder(24, false);
                ((core.ValueHolder) builder.tail).next = holder;
                builder.tail = holder;
                holder.value = (WifiScanState) owner;
                return builder.toString();
            }
            case 10: {
                // While drainQueue is running a task, payload holds that task; between tasks it is
                // null, and the holder's state name is shown instead.
                Runnable current = (Runnable) payload;
                return current != null ? "SequentialExecutorWorker{running=" + current + "}"
                        : "SequentialExecutorWorker{state=" + states.StateNames.name(((ConverterHolder) owner).state) + "}";
            }
            default:
                return super.toString();
        }
    }

    private void scheduleFlush() {
        BatchingLogSource bat = (BatchingLogSource) owner;
        // Once the source is stopped the worker returns without reposting, which ends the periodic
        // cycle; otherwise every run reposts itself after flushDelayMs.
        if (bat.stopped) {
            return;
        }

        if (bat.enabled && !bat.stopped) {
            synchronized (bat.lock) {
                // Sends a copy so that clearing pending and pendingKeys under the same lock does
                // not change the list handed to the sender.
                bat.sender.send(new ArrayList<>(bat.pending));
                bat.pending.clear();
                bat.pendingKeys.clear();
            }
        }

        ((Handler) payload).postDelayed(this, bat.config.flushDelayMs);
    }

    /** Runs the queued tasks one by one on the current thread until the queue is empty. */
    public void drainQueue() {
        // Records whether this call has already claimed the holder, so the state check and the
        // runCount increment happen once per drain rather than once per task.
        boolean iResolvedTheConflict = false;
        boolean interruptedDuringTask = false;
        try {
            while (true) {
                synchronized (((ConverterHolder) owner).queue) {
                    if (!iResolvedTheConflict) {
                        // A drain is already marked as running, so this call leaves the queue to
                        // it.
                        if (((ConverterHolder) owner).state == 4) {
                            return;
                        }
                        ((ConverterHolder) owner).runCount++;
                        ((ConverterHolder) owner).state = 4;
                        iResolvedTheConflict = true;
                    }
                    // The poll and the reset to state 1 share the lock with the enqueuing side, so
                    // an empty queue and an idle state are set in one atomic step.
                    payload = (Runnable) ((ConverterHolder) owner).queue.poll();
                    if (payload == null) {
                        ((ConverterHolder) owner).state = 1;
                        return;
                    }
                }
                // Clear the interrupted status before running the task and remember it,
                // so it can be restored once draining is done.
                interruptedDuringTask |= Thread.interrupted();
                try {
                    ((Runnable) payload).run();
                } catch (RuntimeException e) {
                    // A RuntimeException is logged and draining continues with the next task; an
                    // Error leaves the loop and reaches the handler in run.
                    ConverterHolder.logger.log(Level.SEVERE, "Exception while executing runnable " + payload, e);
                } finally {
                    // Clearing payload after each task keeps toString from reporting a task that
                    // has already finished.
                    payload = null;
                }
            }
        } finally {
            if (interruptedDuringTask) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void dispatchComplete() {
        // Each of the three dispatch methods reads the listener and calls it while holding the
        // entry's lock, and skips the call if the listener has been cleared.
        synchronized (((ListenerEntry) owner).lock) {
            CompleteListener onCompleteListener = (CompleteListener) ((ListenerEntry) owner).listener;
            if (onCompleteListener != null) {
                onCompleteListener.onComplete((BottomSheetBinding) this.payload);
            }
        }
    }


    private void dispatchFailure() {
        synchronized (((ListenerEntry) owner).lock) {
            FailureListener failureListener = (FailureListener) ((ListenerEntry) owner).listener;
            if (failureListener != null) {
                failureListener.onFailure(((BottomSheetBinding) this.payload).getError());
            }
        }
    }


    private void dispatchSuccess() {
        synchronized (((ListenerEntry) owner).lock) {
            SuccessListener successListener = (SuccessListener) ((ListenerEntry) owner).listener;
            if (successListener != null) {
                successListener.onSuccess(((BottomSheetBinding) this.payload).getValue());
            }
        }
    }

}
