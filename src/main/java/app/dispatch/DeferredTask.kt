/*
 * Runs one of eighteen kinds of deferred work, chosen by the integer kind given at construction,
 * so a single Runnable type can be handed to executors, handlers and thread factories. Each branch
 * casts target and argument to the types that kind expects, so a mismatched pair fails with
 * ClassCastException only when run, not when built. The branches share no state; what state there
 * is lives in the objects passed in, such as a provider's handler, a pending set or a listener's
 * last batch time. Kinds outside 0 to 17 fall through to a branch that posts delayed work to the
 * main looper.
 */
package app.dispatch

import android.app.job.JobParameters
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.StrictMode
import android.os.SystemClock
import android.util.Log
import android.widget.EditText
import androidx.fragment.app.a_2
import androidx.fragment.app.j0_2
import background.ContextTask
import background.SerialExecutor
import callbacks.CheckedListener
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.ForcedSender
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.hms.maps.HuaweiMapOptions
import com.huawei.hms.maps.SupportMapFragment
import com.huawei.hms.maps.model.CameraPosition
import com.huawei.hms.maps.model.LatLng
import com.prirotor.app.R
import com.prirotor.app.screen.dashboard.DashboardFragment
import components.DeferredProvider
import components.PendingSet
import data.BleData
import executors.ResultTask
import executors.ThreadSettings
import handlers.AsyncHandlers
import messaging.IntentDispatcher
import messaging.ResultSupplier
import providers.ProviderHandler
import providers.ValueProvider
import scanner.BatchScanListener
import scanner.ScanResultConverter
import scanner.ScanResultItem
import strictmode.PolicyViolation
import transport.EventUploader
import wrappers.ScanSessionHolder
import scanner.ScanSession
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import no.nordicsemi.android.ble.p
import no.nordicsemi.android.ble.w_2

/**
 * Runnable whose work is selected by [kind]; [target] and [argument] are interpreted per kind.
 */
class DeferredTask(
        val kind: Int,
        val target: Any?,
        val argument: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as FontRequestCallback).onFontRetrieved(argument as Typeface)
            // Kind 1 puts the cursor of target at an index equal to the length of argument's text;
            // with one field as both, text "abc" puts the cursor at 3, after the last character.
            1 ->  (target as EditText).setSelection((argument as EditText).text.length)
            2 -> {
                val pr = target as DeferredProvider
                val result = argument as ValueProvider
                // Kind 2 installs a value provider once: a delegate other than EMPTY means one was
                // already set, and the call throws before touching any state.
                if (pr.delegate !== DeferredProvider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // Under the provider's lock the waiting handler is taken and cleared and the
                // delegate is set in one step, so code locking the same object sees either the old
                // pair or the new one; the handler itself runs outside the lock.
                var pending: ProviderHandler? = synchronized(pr) {
                    val pend = pr.handler
                    pr.handler = null
                    pr.delegate = result
                    pend
                }
                // A handler must have been registered before this runs; a null one makes the !!
                // throw NullPointerException.
                pending!!.handle(result)
            }
            3 -> {
                val pr = target as PendingSet
                val result = argument as ValueProvider
                // Kind 3: while values is null the set is not resolved yet, so the provider waits
                // in pending; once values exists the provider is read at once and its value is
                // added.
                synchronized(pr) {
                    val values = pr.values
                    if (values == null) {
                        pr.pending.add(result)
                    } else {
                        values.add((result as ValueProvider).get())
                    }
                }
            }
            4 -> {
                val config = target as ThreadSettings
                // Kind 4 sets this thread's priority and, when one was captured, its StrictMode
                // thread policy before the wrapped work runs; neither is restored afterwards.
                Process.setThreadPriority(config.priority)
                val oldPolicy = config.threadPolicy
                if (oldPolicy != null) {
                    StrictMode.setThreadPolicy(oldPolicy)
                }
                (argument as Runnable).run()
            }
            5 -> {
                val task = target as Callable<Any>
                val tcs = argument as CheckedListener
                // Kind 5 completes the owner's ResultTask with the callable's value or with the
                // exception it threw; only Exception is caught, so an Error escapes run.
                try {
                    val result = task.call()
                    (tcs.owner as ResultTask).setResult(result)
                } catch (e: Exception) {
                    (tcs.owner as ResultTask).setException(e)
                }
            }
            6 -> {
                val dialog = target as ScanSessionHolder
                (dialog.session as ScanSession).callback.onScanResult(4, argument as ScanResultItem)
            }
            7 -> {
                val listener = target as BatchScanListener
                // Times are elapsedRealtime milliseconds. With reportDelay 1000 and lastBatchTime
                // 10000, a batch at 10900 gives 9905, so it is dropped; one at 10996 gives 10001
                // and is accepted, the +5 allowing 5 ms of slack.
                val callbackType = SystemClock.elapsedRealtime()
                // Batches arriving faster than the report delay are dropped
                if (listener.lastBatchTime <= callbackType - listener.session.settings.reportDelay + 5) {
                    // Only accepted batches move the timestamp, so dropped ones do not push back
                    // the next window; each native result is converted in order before the list
                    // goes to the session.
                    listener.lastBatchTime = callbackType
                    val scanResults = ScanResultConverter.getInstance()
                    val localList = ArrayList<ScanResultItem>()
                    for (it in argument as List<ScanResult>) {
                        localList.add(scanResults.fromNative(it))
                    }
                    listener.session.onBatchScanResults(localList)
                }
            }
            8 -> {
                val finishedEvents = target as EventUploader
                try {
                    // Kind 8 blocks this thread in a forced send at HIGHEST priority, so whoever
                    // awaits the latch waits for the send to finish or fail.
                    ForcedSender.sendBlocking(finishedEvents.transport, Priority.HIGHEST)
                } catch (e: Exception) {
                    // delivery failures are ignored; the latch is released regardless
                }
                val latch = argument as CountDownLatch
                latch.countDown()
            }
            9 -> {
                val service = target as JobInfoSchedulerService
                val jobParameters = argument as JobParameters
                // Kind 9 reports the job finished with false as the reschedule flag, so
                // JobScheduler does not retry it.
                service.jobFinished(jobParameters, false)
            }
            10 -> {
                val executor = target as SerialExecutor
                // Kind 10 runs the queued work and, in finally, asks the serial executor for the
                // next item even if the work threw, so one failing task does not stall the queue.
                try {
                    (argument as Runnable).run()
                } finally {
                    executor.scheduleNext()
                }
            }
            11 -> {
                val exception = argument as PolicyViolation
                // Kind 11 logs the violation with target in the message and rethrows it, so run
                // ends with that exception.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $target", exception)
                throw exception
            }
            12 -> (target as p).b(argument as BleData)
            13 -> {
                val device = argument as BluetoothDevice
                val callback = (target as w_2).e
                // Kind 13 passes the device to the success callback when target holds one; any
                // Throwable from it is logged and swallowed, never reaching the caller of run.
                if (callback != null) {
                    try {
                        callback.onCompleted(device)
                    } catch (t: Throwable) {
                        Log.e("w", "Exception in Success callback", t)
                    }
                }
            }
            14 -> {
                val fragment = target as DashboardFragment
                val fm = argument as Ref.ObjectRef<*>
                // Kind 14 picks the Huawei map library when the map handler reports it available,
                // else the Google one; both branches open the camera at the same coordinates with
                // zoom 11, place the fragment into R.id.mapView and register the map handler for
                // the ready map.
                if (fragment.mapHandler().mobileServices.isHuaweiAvailable()) {
                    val googleMapOptions =
                            HuaweiMapOptions()
                                    .camera(
                                            CameraPosition
                                                    .Builder()
                                                    .target(LatLng(50.083333, 14.416667))
                                                    .zoom(11f)
                                                    .build())
                    val mapFragment = SupportMapFragment.newInstance(googleMapOptions)
                    // argument is a Ref.ObjectRef, so the fragment manager is read from its
                    // element when the task runs, not when it is built.
                    val manager = fm.element as j0_2
                    val fragmentTransaction =
                            a_2(manager)
                    fragmentTransaction.d(R.id.mapView, mapFragment, null)
                    fragmentTransaction.f(true)
                    mapFragment.getMapAsync(fragment.mapHandler())
                } else {
                    val googleMapOptions =
                            GoogleMapOptions()
                                    .camera(com.google.android.gms.maps.model.CameraPosition.Builder()
                                            .target(com.google.android.gms.maps.model.LatLng(50.083333, 14.416667))
                                            .zoom(11f)
                                            .build())
                    val mapFragment =
                            com.google.android.gms.maps.SupportMapFragment.newInstance(googleMapOptions)
                    val manager = fm.element as j0_2
                    val fragmentTransaction =
                            a_2(manager)
                    fragmentTransaction.d(R.id.mapView, mapFragment, null)
                    fragmentTransaction.f(true)
                    mapFragment.getMapAsync(fragment.mapHandler())
                }
            }
            15 -> {
                (target as IntentDispatcher).dispatch(argument as Intent)
            }
            16 -> {
                val task = argument as TaskCompletionSource<Any>
                val messaging = target as FirebaseMessaging
                try {
                    // Kind 16 completes the source with the messaging token, or with the exception
                    // thrown while getting it.
                    val token = messaging.a()
                    task.setResult(token)
                } catch (e: Exception) {
                    task.setException(e)
                }
            }
            17 -> {
                val token = argument as TaskCompletionSource<Any>
                val supplier = target as ResultSupplier
                try {
                    // Kind 17 does the same with the supplier's computed value.
                    token.setResult(supplier.compute())
                } catch (e: Exception) {
                    token.setException(e)
                }
            }
            else -> {
                // Any other kind posts a ContextTask for argument to the main looper; from API 28
                // the handler comes from AsyncHandlers.createAsync, older versions use a plain
                // Handler.
                val handler = if (Build.VERSION.SDK_INT >= 28) AsyncHandlers.createAsync(Looper.getMainLooper())
                        else Handler(Looper.getMainLooper())
                val nextInt = Random().nextInt(Math.max(1000, 1))
                // nextInt(1000) yields 0 to 999, so the delay falls between 5000 and 5999 ms,
                // spreading out tasks posted at the same moment.
                handler.postDelayed(ContextTask(argument as Context, 1), (nextInt + 5000).toLong())
            }
        }
    }
}
