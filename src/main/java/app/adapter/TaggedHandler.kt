/*
 * Acts as one adapter that implements many unrelated callback and factory interfaces: the integer
 * tagID picks the behaviour, and childObject holds the object that behaviour works on. The
 * constructors set both. One takes the target directly, one builds a default target from the tag,
 * and two build it from a Context. Each method casts childObject to the type its feature expects,
 * so calling a method on an instance built for another tag fails with a ClassCastException. Within
 * this class, only setAnalyticsReceiver replaces childObject after construction, and the methods
 * that switch on tagID split one interface between two targets.
 */
package app.adapter

import accessibility.CommandArguments
import accessibility.ViewCommand
import activity.ActivityTracker
import analytics.AnalyticsEventReceiver
import android.content.ContentProviderClient
import android.content.Context
import android.content.res.AssetManager
import android.content.res.Resources
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.ui.binding.FormBinding
import binding.FormBindingImpl
import binding.InputBinding
import binding.InputBindingImpl
import binding.SwitchBinding
import breadcrumb.BreadcrumbSource
import callback.LocationListener
import codec.Decoder
import com.google.android.gms.tasks.Task
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.entity.activity.ActivityRecognitionResult
import com.huawei.hms.location.entity.activity.DetectedActivity
import com.huawei.hms.support.api.entity.location.updates.RequestLocationUpdatesRequest
import com.huawei.location.base.activity.callback.ARCallback
import com.huawei.location.lite.common.report.ReportBuilder
import com.huawei.wisesecurity.ucs.credential.outer.GrsCapability
import config.ConfigReader
import crashlytics.CrashController
import crashlytics.EventBreadcrumbs
import crashlytics.LogWriteRunnable
import crashlytics.TaskAwaiter
import crashlytics.UncaughtHandlerCallable
import executor.TaskExecutor
import flow.Collector
import flow.FlowSource
import flow.StateSource
import format.LogFormat
import grs.GrsUrlProvider
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.lang.reflect.InvocationTargetException
import java.util.ArrayDeque
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.TreeMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeoutException
import job.CacheProvider
import job.JobInstance
import jobfactory.JobFactory
import listener.ValueChangeListener
import loader.AssetFactory
import loader.CachedLoader
import loader.Loader
import loader.LoaderFactory
import loader.LoaderRegistry
import loader.ModelCache
import loader.UriLoader
import lock.WriteLock
import logging.LogUtil
import migration.Migration
import network.NativeNetworkProvider
import nlp.NlpClient
import observer.Observer
import observer.Subscription
import observer.WeakObserver
import org.json.JSONException
import org.json.JSONObject
import pager.PagerAccessibility
import pool.InstanceFactory
import provider.QueryWrapper
import request.LocationRequestHolder
import sdm.ActivityState
import secureconfig.SecureConfigReader
import settings.SettingsProvider
import store.PluginStore
import task.TaggedRunnable
import tasks.FailureListener
import tasks.SuccessListener
import wificache.WifiCache
import wificell.WifiAndCellStrategy
import wificell.WifiScanUtil
import wifionly.OnlyWifiStrategy

// One callback object shared by many features; tagID selects the behaviour.
class TaggedHandler : GrsUrlProvider, StateSource, FlowSource, QueryWrapper, ValueChangeListener, ARCallback, ViewCommand, SuccessListener, FailureListener, InstanceFactory, BreadcrumbSource, AnalyticsEventReceiver, LoaderFactory, AssetFactory {
    /**
     * Fixed at construction. buildLoader, onWifiScanFailed, onActivityRecognition,
     * notifyValueChanged and handleScanResults branch on it, and the one-argument constructor uses
     * it to pick a default childObject.
     */
    @JvmField val tagID: Int
    // Target object; its type depends on tagID.
    @JvmField var childObject: Any? = null

    /**
     * Wraps an existing target under the given tag. Nothing here checks that the target's type
     * matches what that tag's methods will cast it to.
     */
    constructor(o: Any?, id: Int) {
        this.tagID = id
        this.childObject = o
    }

    /**
     * Leaves childObject null, and the Boolean only tells this overload apart. close,
     * queryFontsProvider and onAnalyticsEvent cast to a nullable type and so cope with that null
     * until setAnalyticsReceiver supplies a target.
     */
    constructor(id: Int, dummy: Boolean) {
        this.tagID = id
    }

    /**
     * Builds a default target matched to the methods that use it. Tag 23 gets the deque pool used
     * by obtain and recycle, 26 the set scanned by isTracked, 17 a latch of count one released by
     * onSuccess or onFailure, 1 the map filled by addMigrations, and 28 the model cache read by
     * buildLoader. Any other tag gets a lazy holder built from DefaultValueProvider.INSTANCE.
     */
    constructor(id: Int) {
        this.tagID = id
        when (id) {
            28 -> this.childObject = ModelCache(7)
            23 -> this.childObject = java.util.ArrayDeque<Any>()
            26 -> this.childObject = java.util.HashSet<Any>()
            17 -> this.childObject = java.util.concurrent.CountDownLatch(1)
            1 -> this.childObject = java.util.LinkedHashMap<Any, Any>()
            else -> this.childObject = lazy(DefaultValueProvider.INSTANCE)
        }
    }

    /**
     * Tag 9 holds an unstable content provider client for the URI, which is null when no provider
     * matches; queryFontsProvider and close both handle that null. The client stays acquired until
     * close releases it.
     */
    constructor(context: Context, uri: Uri) {
        this.tagID = 9
        this.childObject = context.getContentResolver().acquireUnstableContentProviderClient(uri)
    }

    /**
     * Tag 13 chooses the reader by whether a stored crypto value for this key exists and decodes.
     * Either decoding failure is only logged and leaves decoded null, so the plain ConfigReader is
     * used.
     */
    constructor(context: Context, str: String) {
        this.tagID = 13
        val cCryptoSdk = PluginStore.read(context, str, "agc_plugin_", "crypto")
        var decoded: String? = null
        if (cCryptoSdk != null) {
            try {
                // The decoded bytes are read as UTF-8, and an empty result counts the same as a
                // missing value in the check below.
                decoded = String(Decoder.decode(cCryptoSdk), Charsets.UTF_8)
            } catch (e: UnsupportedEncodingException) {
                Log.e("ReaderStrategy", "UnsupportedEncodingException" + e.message)
            } catch (e: IllegalArgumentException) {
                Log.e("ReaderStrategy", "UnsupportedEncodingException" + e.message)
            }
        }
        // Encrypted config needs API 26 or newer.
        this.childObject = if (!TextUtils.isEmpty(decoded) && Build.VERSION.SDK_INT >= 26) SecureConfigReader(context, str) else ConfigReader(context, str)
    }

    companion object {
        @JvmStatic
        fun eventToJson(bundle: Bundle, str: String): String {
            val jSONObject = JSONObject()
            val jSONObject2 = JSONObject()
            for (key in bundle.keySet()) {
                jSONObject2.put(key, bundle.get(key))
            }
            jSONObject.put("name", str)
            jSONObject.put("parameters", jSONObject2)
            return jSONObject.toString()
        }
    }

    /**
     * Appends a fixed path to the URL looked up for the "CDN" key under the given service name.
     */
    override fun getToken(): String? {
        return (this.childObject as GrsCapability).synGetGrsUrl("com.huawei.tsms", "CDN") + "tsms/ucscomponent/ucscomponent.jws"
    }

    /**
     * Delegates straight to the wrapped StateSource and suspends for as long as it does.
     */
    override suspend fun request(collector: Collector): Any? {
        return (this.childObject as StateSource).request(collector)
    }

    /**
     * Turns an analytics event into a breadcrumb line, stamps it with the milliseconds elapsed
     * since the core's startTime, and hands the write to the controller's worker so it runs off
     * the calling thread. With no receiver registered, the event is dropped silently.
     */
    override fun onAnalyticsEvent(bundle: Bundle, str: String) {
        val receiver = this.childObject as EventBreadcrumbs?
        if (receiver != null) {
            try {
                // A fixed prefix goes before the JSON text, and a serialisation error skips the
                // whole event.
                val event = "\$A\$:" + eventToJson(bundle, str)
                val core = receiver.core
                val elapsed = System.currentTimeMillis() - core.startTime
                val controller = core.controller
                controller.worker.execute(LogWriteRunnable(controller, elapsed, event))
            } catch (e: JSONException) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null)
            }
        }
    }

    /**
     * Releases the provider client acquired in the tag 9 constructor; a null client makes this a
     * no-op.
     */
    override fun close() {
        val contentProviderClient = this.childObject as ContentProviderClient?
        if (contentProviderClient != null) {
            contentProviderClient.release()
        }
    }

    /**
     * Queries with the fixed selection "query = ?", so selectionArgs supplies the value bound to
     * its single placeholder, and no sort order or cancellation signal is passed. It returns null
     * both when no client was acquired and when the provider fails with RemoteException, so
     * callers cannot tell these cases apart.
     */
    override fun queryFontsProvider(uri: Uri, projection: Array<String?>, selectionArgs: Array<String?>): Cursor? {
        val contentProviderClient = this.childObject as ContentProviderClient?
        if (contentProviderClient == null) {
            return null
        }
        try {
            return contentProviderClient.query(uri, projection, "query = ?", selectionArgs, null, null)
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            return null
        }
    }

    /**
     * Registers with the native network provider and then starts the client request even if
     * registration was rejected inside the synchronized block. Only a null request in the holder
     * stops both steps.
     */
    fun requestLocation(holder: LocationRequestHolder) {
        if (holder.request == null) {
            LogUtil.i("NLPProvider", "locationRequest is invalid")
            return
        }
        LogUtil.i("NLPProvider", "requestLocation, LocationRequest is " + holder.request.locationRequest.toString())
        val provider = this.childObject as NativeNetworkProvider
        val request: RequestLocationUpdatesRequest? = holder.request
        val callback: LocationListener? = holder.callback
        // Holding the provider's monitor serialises registrations from different callers on the
        // same provider.
        synchronized(provider) {
            var errorMessage: String? = null
            // A null callback or null LocationRequest logs an illegal-argument error and registers
            // nothing. An unsupported priority leaves providerName empty and skips registration
            // without any log.
            if (request != null && callback != null) {
                val locationRequest: LocationRequest? = request.locationRequest
                if (locationRequest != null) {
                    val priority = locationRequest.priority
                    // Only these priorities are served by the network provider.
                    val providerName = if (priority != 100 && priority != 102 && priority != 104 && priority != 300) "" else "network"
                    if (!TextUtils.isEmpty(providerName)) {
                        val interval = Math.min(locationRequest.interval, Long.MAX_VALUE)
                        val displacement = Math.min(locationRequest.smallestDisplacement, Float.MAX_VALUE)
                        // Starts true so that the reflection-style exceptions below leave it set.
                        // Success, SecurityException and any other exception clear it, so those
                        // last two only produce an error log after the block and never reach
                        // requestLocationUpdates.
                        var useFallback = true
                        try {
                            provider.requestLocationByNative(callback, locationRequest, providerName, interval, displacement)
                            useFallback = false
                        } catch (e: ClassNotFoundException) {
                            LogUtil.e("NativeNetworkProvider", "requestLocationByNative ClassNotFoundException")
                        } catch (e: IllegalAccessException) {
                            LogUtil.e("NativeNetworkProvider", "requestLocationByNative IllegalAccessException")
                        } catch (e: InstantiationException) {
                            LogUtil.e("NativeNetworkProvider", "requestLocationByNative InstantiationException")
                        } catch (e: NoSuchMethodException) {
                            LogUtil.e("NativeNetworkProvider", "requestLocationByNative NoSuchMethodException")
                        } catch (e: InvocationTargetException) {
                            LogUtil.e("NativeNetworkProvider", "requestLocationByNative InvocationTargetException")
                        } catch (e: SecurityException) {
                            useFallback = false
                            errorMessage = "requestLocationByNative SecurityException"
                        } catch (e: Exception) {
                            useFallback = false
                            errorMessage = "requestLocationByNative other exception"
                        }
                        // Reflection failures fall back to the plain request.
                        if (useFallback) {
                            provider.requestLocationUpdates(providerName, interval, displacement, callback)
                        }
                    }
                } else {
                    errorMessage = "requestLocationFromNative, illegal argument"
                }
            } else {
                errorMessage = "requestLocationFromNative, illegal argument"
            }
            if (errorMessage != null) {
                LogUtil.e("NativeNetworkProvider", errorMessage)
            }
        }
        NlpClient.getInstance().startRequest(holder.request)
    }

    /**
     * Stores migrations as a two-level index: the outer map is keyed by startVersion, and each
     * value is a TreeMap keyed by endVersion, so targets from one start version stay sorted. A
     * second migration with the same start and end replaces the first after a warning; adding 1→2
     * twice keeps only the later one. Needs the tag 1 map.
     */
    fun addMigrations(vararg migrations: Migration) {
        for (migration in migrations) {
            val seq = this.childObject as LinkedHashMap<Int, Any>
            var disabledComponent = seq.get(migration.startVersion)
            if (disabledComponent == null) {
                disabledComponent = java.util.TreeMap<Int, Any>()
                seq[migration.startVersion] = disabledComponent
            }
            val iterator = disabledComponent as java.util.TreeMap<Int, Any>
            if (iterator.containsKey(migration.endVersion)) {
                android.util.Log.w("ROOM", "Overriding migration ${iterator.get(migration.endVersion)} with $migration")
            }
            iterator.put(migration.endVersion, migration)
        }
    }

    /**
     * Scans the tag 26 subscription set and compares observers by identity, unwrapping
     * WeakObserver references. A cleared weak reference yields null and never matches, and an
     * equal but distinct observer does not count as tracked.
     */
    fun isTracked(observer: Observer): Boolean {
        for (subscription in this.childObject as java.util.HashSet<Subscription>) {
            val h = subscription.observer
            if (h === observer) {
                return true
            }
            if (h is WeakObserver && (h.reference.get() as Observer?) === observer) {
                return true
            }
        }
        return false
    }

    /**
     * Reads the wrapped StateSource's current value on each access; nothing is cached here.
     */
    override val value: Any?
        get() {
            val seq = this.childObject as StateSource
            return seq.value
        }

    /**
     * Takes a pooled WriteLock from the tag 23 deque, or allocates a new one when poll finds the
     * pool empty and returns null.
     */
    fun obtain(): WriteLock {
        val pool = this.childObject as ArrayDeque<WriteLock>
        var pb: WriteLock?
        synchronized(pool) {
            pb = pool.poll()
        }
        return pb ?: WriteLock()
    }

    /**
     * Returns a lock to the pool for reuse by obtain; once ten are held, extra locks are simply
     * not kept.
     */
    fun recycle(pb: WriteLock) {
        val pool = this.childObject as ArrayDeque<WriteLock>
        synchronized(pool) {
            // Keep at most 10 pooled locks.
            if (pool.size < 10) {
                pool.offer(pb)
            }
        }
    }

    /**
     * Builds a new JobInstance on each call from the factory's cache provider and config reader.
     * The casts fail if the factory holds other types.
     */
    override fun createSession(): Any? {
        val factory = this.childObject as JobFactory
        return JobInstance(factory.cacheProvider as CacheProvider, factory.reader as ConfigReader)
    }

    /**
     * Builds a new Glide data-package object from the asset manager and path, passing 0 as the
     * third argument.
     */
    override fun createFetcher(assetManager: AssetManager, str: String): com.bumptech.glide.load.data.e_2 {
        return com.bumptech.glide.load.data.j_2(assetManager, str, 0)
    }

    /**
     * Tag 27 reads from an AssetManager and passes this handler back to UriLoader, and tag 28
     * wraps the model cache. Every other tag treats childObject as Resources and layers it over
     * the registry's Uri-to-InputStream loader.
     */
    override fun buildLoader(registry: LoaderRegistry): Loader? {
        when (this.tagID) {
            27 -> return UriLoader(0, this.childObject as AssetManager, this)
            28 -> return CachedLoader(this.childObject as ModelCache, 1)
            else -> {
                val uriLoader = registry.build(Uri::class.java, InputStream::class.java)
                return UriLoader(this.childObject as Resources, uriLoader)
            }
        }
    }

    /**
     * Tag 3 acts only if a message with what -1 is pending on the strategy's handler: it removes
     * that message and sends it again at once, so it is handled now instead of at its queued time.
     * Other tags only log.
     */
    fun onWifiScanFailed() {
        when (tagID) {
            3 -> {
                LogUtil.i("WifiAndCell", "wifi scan fail, code is 10000")
                val childObject = this.childObject as WifiAndCellStrategy
                if (childObject.handler.hasMessages(-1)) {
                    childObject.handler.removeMessages(-1)
                    childObject.handler.sendEmptyMessage(-1)
                }
                return
            }

            else -> LogUtil.i("OnlyWifi", "wifi scan fail, code is 10000")
        }
    }

    /**
     * Runs under the controller's monitor, so concurrent uncaught exceptions are handled one at a
     * time. The crashing thread blocks until the worker task finishes or TaskAwaiter times out.
     * The timestamp is taken before submission and passed to the callable.
     */
    fun handleUncaughtException(settingsProvider: SettingsProvider?, thread: Thread, throwable: Throwable) {
        val controller = this.childObject as CrashController
        synchronized(controller) {
            val message = "Handling uncaught exception \"$throwable\" from thread ${thread.name}"
            // Level 3 is Log.DEBUG, so the message is printed only when debug logging is enabled
            // for the tag.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null)
            }
            val currentTimeMillis = System.currentTimeMillis()
            val task: Task<*> = controller.worker.submit(UncaughtHandlerCallable(controller, currentTimeMillis, throwable, thread, settingsProvider))
            try {
                TaskAwaiter.await(task)
            } catch (timeoutException: TimeoutException) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null)
            } catch (e: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e)
            }
        }
    }

    override fun onActivityRecognition(activityRecognitionResult: ActivityRecognitionResult?) {
        when (tagID) {
            // Stores the first probable activity's type, and if that type is 2 and a second entry
            // exists, the second entry's type replaces it. A null or empty list leaves
            // activityType unchanged. For example, types [2, 7] give 7, and [7, 2] also give 7.
            14 -> {
                LogUtil.i("SDMSupportManager", "onActivityRecognition")
                if (activityRecognitionResult?.probableActivities != null && activityRecognitionResult.probableActivities.size > 0) {
                    val detectedActivity1 = activityRecognitionResult.probableActivities[0] as DetectedActivity?
                    val state = this.childObject as ActivityState
                    if (detectedActivity1 != null) {
                        state.activityType = detectedActivity1.getType()
                    }
                    if (state.activityType == 2 && activityRecognitionResult.probableActivities.size > 1) {
                        val detectedActivity2 = activityRecognitionResult.probableActivities[1] as DetectedActivity?
                        if (detectedActivity1 != null) {
                            state.activityType = detectedActivity2!!.getType()
                        }
                    }
                }
                return
            }

            else -> {
                val list = activityRecognitionResult!!.probableActivities
                val tracker = this.childObject as ActivityTracker
                tracker.detectedActivities = list
                val activities = tracker.detectedActivities
                if (activities == null) {
                    LogUtil.e("ATProvider", "detectedActivities is null.")
                } else {
                    // Pick the most confident activity other than type 2.
                    var bestType = -1
                    var bestConfidence = -1
                    // Entries of type 2 are ignored entirely, so an empty list or one holding only
                    // type 2 leaves bestType at -1. Ties keep the earlier entry because the
                    // comparison is strict; for example, (2,90),(7,40),(3,40) yields type 7.
                    for (i2 in 0 until activities.size) {
                        if ((activities.get(i2) as DetectedActivity).getType() != 2 && (activities.get(i2) as DetectedActivity).getConfidence() > bestConfidence) {
                            bestType = (activities.get(i2) as DetectedActivity).getType()
                            bestConfidence = (activities.get(i2) as DetectedActivity).getConfidence()
                        }
                    }
                    LogFormat.logValue(androidx.constraintlayout.widget.j_2.m(bestType, " GET NEW RESULT : ", " currentStatus is : "), tracker.currentStatus, "ATProvider")
                    tracker.newStatus = bestType
                    // A currentStatus of -2 means no status yet, so the first result is adopted
                    // and reported with code 1 at once.
                    if (tracker.currentStatus == -2) {
                        tracker.currentStatus = bestType
                        tracker.reportStatus(bestType, 1)
                    } else if (bestType == tracker.currentStatus) {
                        // A result matching the current status counts toward stability only while
                        // a change is in progress. Ten such results cancel the change and clear
                        // every counter.
                        if (tracker.changing != 0 && ++tracker.stableCount >= 10) {
                            tracker.changing = 0
                            tracker.changeCount = 0
                            tracker.candidateCount = 0
                            tracker.stableCount = 0
                        }
                    } else {
                        // A differing result starts or continues a change. When no candidate
                        // exists (-2 or -1), it only records the candidate, and later differing
                        // results count toward it.
                        tracker.changeCount++
                        tracker.changing = 1
                        if (tracker.candidateStatus == -2 || tracker.candidateStatus == -1) {
                            tracker.candidateStatus = bestType
                        } else {
                            // On exactly the tenth differing result, the current status is
                            // reported with code 2 and set to -1, so this report is not repeated
                            // until a new status is adopted.
                            if (tracker.changeCount == 10 && tracker.currentStatus != -1) {
                                tracker.reportStatus(tracker.currentStatus, 2)
                                tracker.currentStatus = -1
                            }
                            // The count restarts at 1 whenever the new result differs from the
                            // candidate, so only consecutive matching results add up.
                            if (tracker.newStatus == tracker.candidateStatus) {
                                tracker.candidateCount++
                            } else {
                                tracker.candidateStatus = tracker.newStatus
                                tracker.candidateCount = 1
                            }
                            // The candidate becomes current after 10 matching results.
                            if (tracker.candidateCount >= 10) {
                                // For example, from current 7, eleven straight results of 3 are
                                // needed. The first only sets the candidate, the tenth reports 7
                                // with code 2 and sets current to -1, and the eleventh brings
                                // candidateCount to 10, so 3 is adopted and reported with code 1.
                                tracker.changing = 0
                                tracker.changeCount = 0
                                tracker.candidateCount = 0
                                tracker.stableCount = 0
                                tracker.currentStatus = tracker.candidateStatus
                                val status = tracker.currentStatus
                                tracker.candidateStatus = -1
                                tracker.reportStatus(status, 1)
                            }
                        }
                    }
                }
                return
            }
        }
    }

    /**
     * Success and failure both count down the tag 17 latch, so a waiter resumes either way.
     * Because the count is one, only the first callback has any effect.
     */
    override fun onFailure(exc: Exception) {
        (this.childObject as java.util.concurrent.CountDownLatch).countDown()
    }

    override fun onSuccess(obj: Any?) {
        (this.childObject as java.util.concurrent.CountDownLatch).countDown()
    }

    /**
     * Pushes a view change into its view model. Tag 10 copies the switch's checked state, while
     * tag 11 and every other tag forward the input field's text to the model's text listener. A
     * missing view model or listener drops the change.
     */
    override fun notifyValueChanged() {
        when (tagID) {
            10 -> {
                val childObject = this.childObject as SwitchBinding
                val isChecked = childObject.switchView.isChecked
                val model = childObject.viewModel
                if (model != null) {
                    model.checked = isChecked
                }
            }
            11 -> {
                val childObject: InputBinding = this.childObject as InputBindingImpl
                val text = childObject.inputField.text.toString()
                val viewModel = childObject.viewModel
                if (viewModel != null) {
                    val textListener = viewModel.textListener
                    if (textListener != null) {
                        textListener.onTextChanged(text)
                    }
                }
            }
            else -> {
                val childObject: FormBinding = this.childObject as FormBindingImpl
                val text = childObject.inputField.text.toString()
                val viewModel = childObject.viewModel
                if (viewModel != null) {
                    val textListener = viewModel.textListener
                    if (textListener != null) {
                        textListener.onTextChanged(text)
                    }
                }
            }
        }
    }

    override fun perform(view: View, arguments: CommandArguments?): Boolean {
        // The target is one less than the current item of the passed view. It is handed with true
        // to c on the accessibility wrapper's pager only when that pager's r is true, and the
        // method returns true in every case.
        val currentItem = (view as ViewPager2).currentItem - 1
        val pager = (this.childObject as PagerAccessibility).viewPager as ViewPager2
        if (pager.r) {
            pager.c(currentItem, true)
        }
        return true
    }

    /**
     * Does nothing while the client reports its cache as available. Otherwise it queues a
     * TaggedRunnable with tag 1 wrapping this handler on the shared executor, so the request runs
     * off the calling thread.
     */
    fun requestCacheRefresh() {
        val client = this.childObject as NlpClient
        if (client.isCacheAvailable) {
            return
        }
        LogUtil.i("NLPClient", "isCacheAvailable is false, do request")
        TaskExecutor.instance.execute(TaggedRunnable(this, 1))
    }

    /**
     * Sets the error code and elapsed cost on the builder, then passes it to two calls on the
     * report singleton, in this order.
     */
    fun reportErrorCode(str: String) {
        val childObject = this.childObject as ReportBuilder
        childObject.setErrorCode(str)
        childObject.setCostTime()
        com.huawei.location.lite.common.report.a_2.c().e(childObject)
        com.huawei.location.lite.common.report.a_2.c().f(childObject)
    }

    /**
     * Both branches filter the raw list and store the result in the shared WifiCache only when it
     * differs from what is cached, so an identical scan triggers no refresh. Tag 3 then refreshes
     * only if its -1 message is still pending, cancelling that message first, while other tags
     * refresh whenever the cache changed.
     */
    fun handleScanResults(list: List<*>) {
        when (tagID) {
            3 -> {
                if (list.isEmpty()) {
                    LogUtil.e("WifiAndCell", "wifi scan success, scanResultList is empty")
                    return
                }
                LogUtil.i("WifiAndCell", "wifi scan success, scanResultList size is " + list.size)
                val strategy = this.childObject as WifiAndCellStrategy
                // The pair carries the scan time first and the filtered list second. An empty
                // filtered list is rejected just like an empty raw list.
                val pair: Pair<*, *> = WifiScanUtil.filterScanResults(list)
                val second = pair.second as List<*>
                if (second.size < 1) {
                    LogUtil.e("WifiAndCell", "handlerWifiScanResult, filterResult is empty")
                    return
                }
                if (!WifiScanUtil.isSameScanResult(second, WifiCache.getInstance().scanResults)) {
                    val cache = WifiCache.getInstance()
                    cache.scanTime = pair.first as Long?
                    cache.scanResults = pair.second as List<*>
                    // If no -1 message is pending, the new results are cached but no refresh is
                    // requested and isScanning is left as it was.
                    if (strategy.handler.hasMessages(-1)) {
                        strategy.handler.removeMessages(-1)
                        strategy.isScanning = false
                        strategy.client.requestCacheRefresh()
                        return
                    }
                    return
                }
                LogUtil.e("WifiAndCell", "The Wi-Fi scanning result is the same as that in the cache.")
                return
            }

            else -> {
                if (list.isEmpty()) {
                    LogUtil.e("OnlyWifi", "scan wifi success, scanResultList is empty")
                    return
                }
                val strategy = this.childObject as OnlyWifiStrategy
                val pair: Pair<*, *> = WifiScanUtil.filterScanResults(list)
                val second = pair.second as List<*>
                if (second.size < 1) {
                    LogUtil.e("OnlyWifi", "handlerWifiScanFail, filterResult is empty")
                    return
                }
                if (!WifiScanUtil.isSameScanResult(second, WifiCache.getInstance().scanResults)) {
                    val cache = WifiCache.getInstance()
                    cache.scanTime = pair.first as Long?
                    cache.scanResults = pair.second as List<*>
                    strategy.isScanning = false
                    strategy.client.requestCacheRefresh()
                    return
                }
                LogUtil.e("OnlyWifi", "The Wi-Fi scanning result is the same as that in the cache.")
                return
            }
        }
    }

    /**
     * Same lookup as getToken, but with the "ROOT" key and a different fixed path.
     */
    override fun getAccessKey(): String? {
        return (this.childObject as GrsCapability).synGetGrsUrl("com.huawei.tsms", "ROOT") + "/tsms/v2/credentials"
    }

    /**
     * Installs the breadcrumb receiver after construction and replaces whatever childObject held.
     * Until this runs, onAnalyticsEvent on an instance built without a target drops every event.
     */
    override fun setAnalyticsReceiver(b: EventBreadcrumbs) {
        this.childObject = b
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null)
        }
    }
}
