/*
 * Routes each received broadcast to one of eleven handlers, chosen by the type fixed at
 * construction. Each handler casts target to the object it serves and forwards the event as a
 * handler message, a callback call or an executor task. Most action-checked handlers wrap the
 * intent in SafeIntent, log and stop on a null or unexpected action, and act only on the expected
 * one. target is shared mutable state: the Firebase connectivity variant clears it after its first
 * successful run, so later broadcasts do nothing. registerConnectivityReceiver must be called on
 * that variant, with target set, before it receives anything.
 */
package app.receiver

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.BaseBundle
import android.os.Build
import android.text.TextUtils
import android.util.Log
import app.adapter.TaggedHandler
import app.auth.ConnectivityMonitor
import app.bluetooth.service.BluetoothScanController
import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.hms.support.api.client.Status
import com.huawei.location.crowdsourcing.d_2
import com.huawei.location.crowdsourcing.h_2
import com.huawei.location.crowdsourcing.i
import com.huawei.location.e_2
import com.prirotor.app.app.MainActivity
import logging.AppLogger
import no.nordicsemi.android.ble.b_2
import pool.ThreadPool
import safeintent.SafeIntent
import security.IntentLogUtils
import sync.SyncManager
import sync.SyncRunnable
import threading.ThreadUtils
import tracing.Tracer

/**
 * BroadcastReceiver whose behaviour is selected by [type]:
 * - 0: Wi-Fi scan results for the scan listener
 * - 1: SMS retrieved
 * - 2: connectivity change for the recorder
 * - 3: SIM state change
 * - 4: Wi-Fi scan results for the collector
 * - 5: notifies the Bluetooth scan controller's callbacks
 * - 6: runs the thread pool's main Wi-Fi task
 * - 7: schedules a sync run
 * - 8: reports connectivity to the monitor's callbacks
 * - 9: Bluetooth pairing request
 * - 10: connectivity change for the Firebase background sync
 *
 * [target] holds the object each variant works on.
 */
class SystemEventReceiver(
    @JvmField var target: Any?,
    @JvmField val type: Int
) : BroadcastReceiver() {

    /**
     * Shortcut for the SMS variant: the handler becomes target and type is 1.
     */
    constructor(listenerHms: TaggedHandler) : this(listenerHms, 1)

    /**
     * Builds the Firebase connectivity variant with no target; target must be assigned before
     * registerConnectivityReceiver, which casts it to e_2.
     */
    constructor() : this(null, 10)

    override fun onReceive(context: Context?, intent: Intent?) {
        @Suppress("MagicNumber")
        when (type) {
            0 -> onWifiScanBroadcast(context, intent)
            1 -> onSmsRetrieved(intent)
            2 -> onNetworkChange(intent)
            3 -> onSimStateChanged(intent)
            4 -> onWifiScanResultsCollector(context, intent)
            5 -> onBluetoothStateChanged(intent)
            6 -> onMainScreenStateChanged(intent)
            7 -> onScreenOnForSync(intent)
            8 -> onConnectivityChangedForAuth(intent)
            9 -> onBluetoothPairingRequest(intent)
            else -> onPhoneEventReceived(intent)
        }
    }

    @Suppress("DEPRECATION")
    private fun onNetworkChange(intent: Intent?) {
        val safeIntent = SafeIntent(intent)

        val action = safeIntent.action
        if (action == null) {
            AppLogger.e("Recorder", "get null action")
        } else if (ConnectivityManager.CONNECTIVITY_ACTION == action) {
            AppLogger.d(
                "Recorder", "onReceive action=$action"
            )
            // The extra is read under the literal key "networkInfo"; if it is missing, the handler
            // logs and ends.
            val extraNetworkInfo = safeIntent.getParcelableExtra<NetworkInfo?>(
                "networkInfo"
            )
            if (extraNetworkInfo == null) {
                AppLogger.e(
                    "Recorder", "no EXTRA_NETWORK_INFO"
                )
                return
            }
            // Only a connected Wi-Fi network triggers work; a connected mobile network or a
            // disconnected Wi-Fi network is ignored without logging.
            if (extraNetworkInfo.isConnected && extraNetworkInfo.type == ConnectivityManager.TYPE_WIFI) {
                val networkRecorder = target as d_2
                // Message code 0 is obtained from the target's a and sent to that handler.
                val msg = networkRecorder.a.obtainMessage(0)
                msg.sendToTarget()
            }
        } else {
            AppLogger.e(
                "Recorder", "receive unknown action,action:$action"
            )
        }
    }

    /**
     * Ignores the intent; every broadcast this variant gets calls runMainWifi on the pool.
     */
    private fun onMainScreenStateChanged(intent: Intent?) {
        val threadPool = target as ThreadPool
        threadPool.runMainWifi()
    }

    private fun onSimStateChanged(intent: Intent?) {
        val safeIntent = SafeIntent(intent)
        val action = safeIntent.action
        if (action == null) {
            AppLogger.e("Crowdsourcing", "get null action")
        } else if ("android.intent.action.SIM_STATE_CHANGED" == action) {
            val collector = target as h_2
            // Sends message code 2 through the target's j only for SIM_STATE_CHANGED; other
            // actions are just logged.
            collector.j.obtainMessage(2).sendToTarget()
        } else {
            AppLogger.e("Crowdsourcing", "receive unknown action,action:$action")
        }
    }

    /**
     * Rejects intents whose extras cannot be read. Then, for a scan-results broadcast with a
     * listener set and no scan already being handled, it marks a scan in progress and passes
     * non-empty results to the listener. Any failure is logged, waits ten seconds, then reports
     * onWifiScanFailed.
     */
    private fun onWifiScanBroadcast(context: Context?, intent: Intent?) {
        // Detect intents whose extras cannot be read
        var hasIntentBomb = false
        if (intent == null) {
            IntentLogUtils.e("IntentUtils", "intent is null")
            hasIntentBomb = true
        } else if (intent is SafeIntent) {
            if (!TextUtils.isEmpty("safe intent")) {
                Log.i("SecurityComp10105310: " + "IntentUtils", IntentLogUtils.formatMessage("safe intent", false))
            }
            hasIntentBomb = intent.hasIntentBomb()
        } else {
            // Reading any string extra forces the extras bundle to unparcel, so a malformed bundle
            // throws here and the intent is treated as unreadable.
            try {
                intent.getStringExtra("ANYTHING")
            } catch (e: Throwable) {
                hasIntentBomb = true
            }
        }
        if (hasIntentBomb) {
            IntentLogUtils.e("IntentUtils", "hasIntentBomb")
            return
        }
        val safeIntent = SafeIntent(intent)
        val wifiState = target as WifiScanState
        // Broadcasts arriving while scanInProgress is true are dropped.
        if (wifiState.scanInProgress) {
            return
        }

        if (wifiState.listener == null) {
            AppLogger.e("WifiScanManager", "onReceiveWifi, wifiScanLister is null")
            return
        }

        val action = safeIntent.action
        if (TextUtils.isEmpty(action) || WifiManager.SCAN_RESULTS_AVAILABLE_ACTION != action) {
            AppLogger.e("WifiScanManager", "onReceiveWifi, action is invalid")
            return
        }
        // The flag is set before the results are read, and this method does not reset it.
        wifiState.scanInProgress = true
        // The run block yields a failure message. The bare return after a successful handoff
        // leaves the whole method, so the code below runs only when one of the three checks fails.
        val failureMessage = run {
            val wifiManager = wifiState.wifiManager as WifiManager?
                ?: return@run "onReceiveWifi, WiFiManager is null"
            val scanResults = try {
                wifiManager.scanResults
            } catch (e: Exception) {
                return@run "onReceiveWifi, remoteException"
            }
            // An empty list counts as failure, like a missing WifiManager or a thrown exception.
            if (!scanResults.isEmpty()) {
                (wifiState.listener as TaggedHandler).handleScanResults(scanResults)
                return
            }
            "onReceiveWifi, wifi scan result is null"
        }
        AppLogger.e("WifiScanManager", failureMessage)
        val listener = wifiState.listener as TaggedHandler
        // Blocks the calling thread for 10000 ms, interruptibly, before reporting failure.
        ThreadUtils.sleepInterruptible(10000)
        listener.onWifiScanFailed()
    }

    private fun onSmsRetrieved(intent: Intent?) {
        // Only the HMS SMS_RETRIEVED action is handled; a null intent or any other action does
        // nothing.
        if (intent != null && intent.action == "com.huawei.hms.auth.api.phone.SMS_RETRIEVED") {
            val extras: BaseBundle? = intent.extras
            @Suppress("DEPRECATION")
            val statusObject = extras?.get("com.huawei.hms.auth.api.phone.EXTRA_STATUS")
            val status = statusObject as? Status
            // A missing bundle, a missing status extra, or an extra that is not a Status gives a
            // null code. The failure branch handles that null just as it handles any non-zero
            // code.
            val statusCode: Int? = status?.statusCode
            val outer = target as TaggedHandler
            when (statusCode) {
                0 -> {
                    // Status code 0 is success. The receiver is unregistered with true when the
                    // message body is null and false otherwise, and the body, possibly null, is
                    // passed on for code extraction.
                    val message = extras!!.getString("com.huawei.hms.auth.api.phone.EXTRA_SMS_MESSAGE")

                    Tracer.instance.debug("listenForSmsOtp onSuccess")
                    (outer.target as MainActivity).unregisterPushReceiver(message == null)
                    (outer.target as MainActivity).extractSmsCode(message)
                }
                else -> {
                    Tracer.instance.debug("listenForSmsOtp onFailure")
                    (outer.target as MainActivity).unregisterPushReceiver(true)
                }
            }
        }
    }

    private fun onWifiScanResultsCollector(context: Context?, intent: Intent?) {
        val safeIntent = SafeIntent(intent)

        val action = safeIntent.action
        if (action == null) {
            AppLogger.e("WifiCollector", "get null action")
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION == action) {
            // From API 23 the EXTRA_RESULTS_UPDATED flag is checked and false skips the broadcast;
            // on older releases every broadcast counts as updated.
            val updated = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                safeIntent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)
            else true
            if (updated) {
                val holder = target as i
                // Message code 0 carries the current wall-clock time in milliseconds as its obj.
                holder.b.obtainMessage(
                    0, System.currentTimeMillis()
                ).sendToTarget()
            }
        } else {
            AppLogger.e(
                "WifiCollector", "receive unknown action,action:$action"
            )
        }
    }

    /**
     * Ignores the intent; each broadcast queues a SyncRunnable built with argument 2 on the shared
     * SyncManager executor, so the sync runs off the receiver thread.
     */
    private fun onScreenOnForSync(intent: Intent?) {
        val syncManager = target as SyncManager
        val runnable = SyncRunnable(syncManager, 2)
        SyncManager.executor.execute(runnable)
    }

    @Suppress("DEPRECATION")
    private fun onConnectivityChangedForAuth(intent: Intent?) {
        val monitor = target as ConnectivityMonitor
        // Null callbacks are skipped. Each callback gets the active network's connected state, or
        // null when there is no active network.
        monitor.callbacks.forEach { callback ->
            callback?.invoke(
                (monitor.connectivityManager.value as ConnectivityManager).activeNetworkInfo?.isConnected
            )
        }
    }

    private fun onPhoneEventReceived(intent: Intent?) {
        // A null target, which is the state left after a successful run, makes every later
        // broadcast a no-op.
        val task = target as e_2?
        if (task != null && task.a()) {
            if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)
                || (Build.VERSION.SDK_INT == Build.VERSION_CODES.M
                    && Log.isLoggable("FirebaseMessaging", Log.DEBUG))
            ) {
                Log.d("FirebaseMessaging", "Connectivity changed. Starting background sync.")
            }
            // Runs only once task.a() returns true; FirebaseMessaging.b then gets the task and 0L.
            FirebaseMessaging.b(task, 0L)
            val messaging = task.d as FirebaseMessaging
            // Unregisters through messaging.b and clears target, so this work runs at most once
            // per registration.
            messaging.b.unregisterReceiver(this)
            target = null
        }
    }

    @Suppress("DEPRECATION")
    fun registerConnectivityReceiver() {
        if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)
            || (Build.VERSION.SDK_INT == Build.VERSION_CODES.M
                && Log.isLoggable("FirebaseMessaging", Log.DEBUG))
        ) {
            Log.d("FirebaseMessaging", "Connectivity change received registered")
        }

        // Registered broadcasts reach onPhoneEventReceived only when this instance's type is 10 or
        // outside 0 to 9.
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        val task = target as e_2
        val messaging = task.d as FirebaseMessaging
        messaging.b.registerReceiver(this, filter)
    }

    private fun onBluetoothStateChanged(intent: Intent?) {
        val controller = target as BluetoothScanController
        // Each non-null callback receives the Bluetooth-enabled state queried at delivery time;
        // nothing is read from the intent.
        controller.callbacks.forEach { it?.invoke(BluetoothScanController.isBluetoothEnabled()) }
    }

    private fun onBluetoothPairingRequest(intent: Intent?) {
        // A null intent throws here; a null device extra only skips the logging below.
        val bondedDevice: BluetoothDevice? =
            intent!!.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
        val manager = target as b_2
        val session = manager.b
        val sessionDevice = session.b
        // Logs only when the requesting device's address equals that of the device held by
        // manager.b's session; requests for other devices are ignored.
        if (sessionDevice != null && bondedDevice != null
            && bondedDevice.address == sessionDevice.address
        ) {
            // Missing extras default to variant 0 and key -1.
            val variant: Int = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, 0)
            val pairingKey: Int = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, -1)
            // For example, variant 2 logs "PAIRING_VARIANT_PASSKEY_CONFIRMATION (2)" and variant 9
            // logs "UNKNOWN (9) (9)".
            val variantName = when (variant) {
                0 -> "PAIRING_VARIANT_PIN"
                1 -> "PAIRING_VARIANT_PASSKEY"
                2 -> "PAIRING_VARIANT_PASSKEY_CONFIRMATION"
                3 -> "PAIRING_VARIANT_CONSENT"
                4 -> "PAIRING_VARIANT_DISPLAY_PASSKEY"
                5 -> "PAIRING_VARIANT_DISPLAY_PIN"
                6 -> "PAIRING_VARIANT_OOB_CONSENT"
                else -> "UNKNOWN ($variant)"
            }
            manager.d(
                Log.DEBUG,
                "[Broadcast] Action received: ${BluetoothDevice.ACTION_PAIRING_REQUEST}" +
                ", pairing variant: $variantName (" + variant + ")" +
                "; key: " + pairingKey
            )
        }
    }
}
