/*
 * Keeps a Bluetooth LE link to one target device alive as an Android Service. It stores the car
 * id, keys and target name sent in start intents, runs a filtered LE scan through the shared
 * DeviceScanner session, and shows a notification that follows connection state and adapter
 * readiness. onStartCommand either handles a stop request or stores the extras, calls
 * startScanning and then adjusts foreground state. updateNotification promotes the service to
 * foreground when startingForeground is set, and otherwise skips posting a notification identical
 * to the last one. reportConnectionError counts failures: the third restarts the adapter, and
 * later ones show a dialog.
 */
package com.melrorio.lib.bluetooth.connection

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import app.bluetooth.service.BluetoothScanController
import app.bluetooth.ConnectionContract
import app.bluetooth.ConnectionState
import app.bluetooth.DeviceScanner
import app.bluetooth.ServiceCallback
import app.bluetooth.TimeoutTimer2
import app.bluetooth.UartBleManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.databinding.ObservableField
import app.bluetooth.AppBridge
import app.format.registerCallback
import com.prirotor.app.R
import com.prirotor.app.app.MainActivity
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import app.logging.AppLogger
import org.koin.android.ext.android.get
import wifi.WifiScanState

@SuppressLint("MissingPermission", "CheckResult")
class XMConnectionService : Service(), ConnectionContract{

    /**
     * Each dependency is looked up from Koin the first time it is used. The init block reads
     * bleManager, so that lookup happens while the service is being constructed.
     */
    val notifier: AppBridge by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<AppBridge>()
    }

    val scanSessionHolder: DeviceScanner by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<DeviceScanner>()
    }

    val bleManager: UartBleManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<UartBleManager>()
    }

    val systemBluetooth: BluetoothScanController by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<BluetoothScanController>()
    }

    /**
     * Set by onStartCommand when the Foreground extra asks for a change. updateNotification reads
     * it, calls startForeground, and then clears it.
     */
    val startingForeground = AtomicBoolean(false)

    /**
     * Filled from start-intent extras. publicId is the device name the scan looks for, and carId
     * feeds the notification de-duplication check.
     */
    val carId = AtomicReference<Long?>(null)
    val publicId = AtomicReference<String?>(null)
    val publicKey = AtomicReference<String?>(null)
    val tempKey1 = AtomicReference<String?>(null)
    val tempKey2 = AtomicReference<String?>(null)

    val inForeground = AtomicBoolean(false)
    val autoConnect = AtomicBoolean(false)
    /**
     * Unregistered and registered again on every full start command, so it is never registered
     * twice.
     */
    val autoConnectReceiver = AutoConnectReceiver()

    private var scanTimeout: CountDownTimer? = null

    /**
     * Escalation state for reportConnectionError. Only resetConnectionError clears all three.
     */
    val errorCount = AtomicInteger(0)
    val errorExplained = AtomicBoolean(false)
    val adapterRestarted = AtomicBoolean(false)

    private var errorTimer: CountDownTimer? = null
    /**
     * Snapshot of the last posted notification, compared before reposting. It starts stale so that
     * the first build always gets posted.
     */
    val notificationStale = AtomicBoolean(true)
    val lastSettingsEnabled = AtomicBoolean(true)
    val lastConnected = AtomicBoolean(false)
    val lastNotifiedCarId = AtomicLong(-1)

    /**
     * Added to the adapter controller when a scan begins and removed when scanning is torn down or
     * stopped.
     */
    private val stateListener = ServiceCallback(this, 1)

    val syncLock = ObservableField<Boolean>()

    companion object {
        private const val NOTIFICATION_ID = 10001

        // Becomes false on each full start command and true whenever the notification is cancelled
        // for lack of a connection or adapter.
        val serviceIdle = AtomicBoolean(true)
        val sessionStartMillis = AtomicLong(0L)
    }

    init {
        AppLogger.instance.debug("Fresh start")
        // Registers a callback with index 0 on the connection state. The scan-side listener uses
        // index 1.
        bleManager.connectionState.registerCallback(ServiceCallback(this, 0))
    }

    /**
     * The count is incremented before it is checked. Calls 1 and 2 only restart the error timer.
     * Call 3 restarts the adapter. Call 4 and later try to show the dialog. Once the dialog is
     * shown, errorExplained makes every further call return at once until resetConnectionError
     * runs.
     */
    fun reportConnectionError() {
        if(errorExplained.get()) {
            AppLogger.instance.info("reportConnectionError | Already explained")
            return
        }

        val now = errorCount.incrementAndGet()

        AppLogger.instance.info("reportConnectionError | errorCount: $now / 3")

        // The third failure with no adapter restart yet triggers the restart. adapterRestarted
        // keeps this from happening a second time.
        if(now >= 3 && !adapterRestarted.get()) {
            AppLogger.instance.debug("reportConnectionError | About to restart bluetooth adapter")
            systemBluetooth.restartAdapter()
            adapterRestarted.set(true)
        } else if(now >= 3 && adapterRestarted.get()) {

            AppLogger.instance.info("reportConnectionError | Atempting to show broken error message")
            val bridge = notifier
            // The dialog needs MainActivity in front. Without it, errorExplained stays false, so
            // the next error tries again.
            val activity = bridge.currentActivity as? MainActivity
            if (activity != null) {
                val title = bridge.context.getString(R.string.reboot_error_title)
                activity.showMessageDialog(title) {
                    resetConnectionError()
                }
                AppLogger.instance.info("reportConnectionError | Broken error message shown")
                errorExplained.set(true)
            }
        } else {
            // Below three errors, any pending error timer is replaced by a fresh one.
            AppLogger.instance.info("reportConnectionError | Cancelling timer")
            errorTimer?.cancel()
            errorTimer = TimeoutTimer2(this, 0).start()
        }
    }

    /**
     * Called when the scan target changes and from the dialog callback. It cancels the error timer
     * and zeroes every escalation flag, so counting starts again from the first branch.
     */
    fun resetConnectionError() {
        AppLogger.instance.info("resetConnectionError")
        errorTimer?.cancel()
        errorExplained.set(false)
        adapterRestarted.set(false)
        errorCount.set(0)
    }

    override fun startScanning() {
        // The notification is refreshed first, so it is updated even when the method returns early
        // for an existing connection.
        updateNotification()

        if(bleManager.connectionState.get() == ConnectionState.CONNECTED) return

        val targetName = publicId.get()

        if(targetName != null) {

            // Added on every call that has a target name. Whether a repeated add creates a
            // duplicate depends on the controller.
            systemBluetooth.addStatusListener(stateListener)

            // Switching to a different device discards the error history of the previous one.
            if(scanSessionHolder.targetName != targetName) {
                resetConnectionError()
            }

            val session = scanSessionHolder
            // Any pending retry is cancelled before the session is pointed at this target and this
            // listener.
            session.retryTimer?.cancel()
            session.retryTimer = null
            session.targetName = targetName
            session.listener = this

            // The labelled block lets return@scan skip the teardown at the end of the block. Both
            // paths still reach the timeout re-arm below it.
            run scan@{
                // If the session reports it is unavailable, the code goes straight to the
                // teardown.
                if(!session.stopIfUnavailable()) {
                    if(session.scanner != null) {
                        val currentTime = System.currentTimeMillis()
                        // Both intervals must be at least 300000 ms for a restart. For example, a
                        // scan started 6 minutes ago whose last not-found time was 1 minute ago is
                        // left running.
                        val sinceLastStart = currentTime - session.lastScanTime.get()
                        val sinceLastSuccessfulScan = currentTime - session.lastNotFoundTime.get()
                        // A running scanner is restarted at most once every 5 minutes
                        if(sinceLastStart < 300000L || sinceLastSuccessfulScan < 300000L) {
                            return@scan
                        }
                        AppLogger.instance.debug("Scanner restart allowed (sinceLastStart: $sinceLastStart, sinceLastSuccessfulScan: $sinceLastSuccessfulScan, threshold: 300000)")
                    }

                    AppLogger.instance.debug("Fresh start($targetName, $this)")
                    session.setScanActive(true, false)
                    // If no default adapter exists, the scanner is null: startScan is skipped, yet
                    // lastScanTime is still set and the teardown is bypassed.
                    session.scanner = BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner
                    // Results are batched with a 1000 ms report delay. The filter keeps only
                    // devices advertising the UART service UUID.
                    val settings = ScanSettings.Builder().setScanMode(1).setCallbackType(1).setReportDelay(1000L).setMatchMode(1)
                        .setNumOfMatches(3).setLegacy(true).setPhy(255).build()
                    val filters = arrayListOf(ScanFilter.Builder().setServiceUuid(UartBleManager.uartServiceUuid).build())

                    try {
                        val scanCallback = session.scanCallback
                        // The old scan is stopped with the same callback before starting again, so
                        // a restart does not leave two scans running. A null callback throws,
                        // which clears the scanner and leads to the teardown.
                        session.scanner?.stopScan(scanCallback)
                        session.scanner?.let { scanner ->
                            if (scanCallback == null) {
                                throw IllegalArgumentException("callback is null")
                            }
                            scanner.startScan(filters, settings, scanCallback)
                        }
                        session.lastScanTime.set(System.currentTimeMillis())
                        return@scan
                    } catch (e: Exception) {
                        AppLogger.instance.error(e, "Failed to start scan")
                        session.scanner = null
                    }
                }

                // Teardown: marks the session inactive, removes the listener and refreshes the
                // notification so it reflects that no scan is running.
                scanTimeout?.cancel()
                scanSessionHolder.setScanActive(false, false)
                systemBluetooth.removeStatusListener(stateListener)
                updateNotification()
            }

            // The timeout is re-armed on every call that has a target name, including after a
            // teardown.
            scanTimeout?.cancel()
            scanTimeout = TimeoutTimer2(this, 1).start()
        } else {
            WifiScanState.update(this, false)
        }
    }

    /**
     * The two cancel guards apply only while the service is neither in foreground nor about to
     * enter it. Both mark the snapshot stale, so the next build is posted whatever the
     * de-duplication values say.
     */
    fun updateNotification() {

        if(!notifier.getServiceInfo().initialized) {
            WifiScanState.update(this, true)
        }

        if(!startingForeground.get() && !inForeground.get() && bleManager.connectionState.get() != ConnectionState.CONNECTED) {
            AppLogger.instance.debug("Cancelling notification (not connected)")
            NotificationManagerCompat.from(this).cancel(null, NOTIFICATION_ID)
            notificationStale.set(true)
            serviceIdle.set(true)
            return
        }

        if(!startingForeground.get() && !inForeground.get() && !systemBluetooth.isReady()) {
            AppLogger.instance.debug("Cancelling notification (system settings not enabled)")
            NotificationManagerCompat.from(this).cancel(null, NOTIFICATION_ID)
            notificationStale.set(true)
            serviceIdle.set(true)
            return
        }
        
        val connected = bleManager.connectionState.get() == ConnectionState.CONNECTED

        // getMyMemoryState fills in this process's importance, and values 100 and 200 are both
        // treated as foreground here.
        val runningAppProcessInfo = ActivityManager.RunningAppProcessInfo().also(ActivityManager::getMyMemoryState)
        val foreground = (runningAppProcessInfo.importance == 100 || runningAppProcessInfo.importance == 200)

        // Connected and in front gives the connected channel. Connected in the background gives
        // the hidden channel. Not connected gives the background channel. The channel's id and
        // name are the same resolved string.
        val channelId: Int = if(connected) {
            if(foreground) {
                R.string.connected_notification_channel
            } else {
                R.string.connected_hidden_notification_channel
            }
        } else {
            R.string.background_notification_channel
        }

        val channel: String = getString(channelId)
        NotificationManagerCompat.from(this).createNotificationChannel(NotificationChannelCompat.Builder(channel,
            if (connected) NotificationManagerCompat.IMPORTANCE_HIGH else NotificationManagerCompat.IMPORTANCE_LOW).setName(channel).build())

        val builder = NotificationCompat.Builder(this, channel)

        with(builder) {
            val stat = R.drawable.symbol_bluetooth
            val notif = R.drawable.symbol_bluetooth_notif

            setSmallIcon(if(connected) stat else notif)

            val bridge = notifier
            // Request code 0 with FLAG_UPDATE_CURRENT means each build updates the same pending
            // intent instead of adding a new one.
            setContentIntent(PendingIntent.getActivity(
                bridge.context,
                0,
                Intent(bridge.context, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                },
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            ))


            if(connected) {
                AppLogger.instance.debug("Building connected notification")
                // When the app is not in front, the connected notification gets a higher priority
                // than when it is.
                setPriority(if(foreground) {
                    Notification.PRIORITY_DEFAULT
                } else {
                    Notification.PRIORITY_HIGH
                })
                setContentTitle((notifier.getText(R.string.connected_notification_title)))

                setContentText((notifier.getServiceInfo().description))

                setOnlyAlertOnce(false)
                setVisibility(Notification.VISIBILITY_PUBLIC)
            } else {
                AppLogger.instance.debug("Building connection notification")
                setPriority(Notification.PRIORITY_LOW)
                setContentTitle((if(systemBluetooth.isReady()) {
                    notifier.getText(R.string.connection_notification_title)
                } else {
                    notifier.getText(R.string.connection_disabled_notification_title)
                }))

                setContentText((notifier.getServiceInfo().description))

                // The disconnected notification uses a zero vibration pattern, alerts only once
                // and is hidden on the lock screen.
                setVibrate(longArrayOf(0, 0))

                setOnlyAlertOnce(true)
                setVisibility(Notification.VISIBILITY_SECRET)
            }

            // Each action is added only when both its label and its intent are available.
            if(notifier.getText(R.string.settings_text) != null && notifier.getSettingsIntent() != null) {
                addAction(NotificationCompat.Action(0, notifier.getText(R.string.settings_text), notifier.getSettingsIntent()))
            }

            if(notifier.getText(R.string.disconnect) != null && notifier.getDisconnectIntent() != null) {
                addAction(NotificationCompat.Action(0, notifier.getText(R.string.disconnect), notifier.getDisconnectIntent()))
            }

            setGroup("Connection")
        }

        // A pending foreground request takes precedence over every de-duplication check. Otherwise
        // the notification is reposted only if it is stale, the connection or readiness changed,
        // or the car id is null or different. A repeat build with nothing changed returns before
        // updating the snapshot.
        if (startingForeground.get() && !inForeground.get()) {
            AppLogger.instance.debug("Showing foreground service notification")
            startForeground(NOTIFICATION_ID, builder.build())

            inForeground.set(true)
            startingForeground.set(false)
        } else if (notificationStale.get() || lastConnected.get() != connected || lastSettingsEnabled.get() != systemBluetooth.isReady() || carId.get() == null || lastNotifiedCarId.get() != carId.get()) {
            AppLogger.instance.debug("Showing normal notification")
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, builder.build())
        } else {
            AppLogger.instance.debug("Not showing notification, it would be the same as the last one")
            return
        }

        notificationStale.set(false)
        lastConnected.set(connected)
        // A null carId is recorded as -1.
        lastNotifiedCarId.set(carId.get() ?: -1L)
        lastSettingsEnabled.set(systemBluetooth.isReady())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLogger.instance.debug("onStartCommand (intent: $intent, extra keys: ${intent?.extras?.keySet()})")
        val result = super.onStartCommand(intent, flags, startId)

        // Stop path: the scan, listener and link are torn down and the state is forced to
        // DISCONNECTED. Foreground is dropped here only when PermanentStop was set, which is what
        // autoConnect holds at this point.
        if (intent?.extras?.getBoolean("Stop") == true) {
            autoConnect.set(intent?.extras?.getBoolean("PermanentStop") == true)
            scanTimeout?.cancel()
            scanSessionHolder.setScanActive(false, true)
            systemBluetooth.removeStatusListener(stateListener)
            updateNotification()
            bleManager.disconnect().enqueue()
            bleManager.connectionState.set(ConnectionState.DISCONNECTED)

            if (inForeground.get() && autoConnect.get() && !startingForeground.get()) {
                AppLogger.instance.debug("Stopping foreground service (explicit stop)")
                if (Build.VERSION.SDK_INT >= 24) {
                    ServiceCompat.stopForeground(this, 1)
                } else {
                    stopForeground(true)
                }

                inForeground.set(false)
            }

            // The second refresh runs after foreground may have been dropped. With the service
            // disconnected and no longer in foreground, it cancels the notification.
            updateNotification()

            return result
        }
        
        // Computed before carId is overwritten: true only when the same car id arrives while
        // already connected, which prevents a needless rescan.
        var hasReady = carId.get() == intent?.extras?.getLong("CarId") && bleManager.connectionState.get() == ConnectionState.CONNECTED

        // Bundle.getLong gives 0 for a missing key. So any start that carries extras sets carId,
        // using 0 when no CarId is given.
        intent?.extras?.getLong("CarId")?.let(carId::set)
        intent?.extras?.getString("PublicKey")?.let(publicKey::set)
        intent?.extras?.getString("TempKey1")?.let(tempKey1::set)
        intent?.extras?.getString("TempKey2")?.let(tempKey2::set)
        // Scanning is started only from a PublicId extra, and not when the same car is already
        // connected.
        intent?.extras?.getString("PublicId")?.let {
            publicId.set(it)

            if(!hasReady)
                startScanning()
        }

        // An Update request only refreshes the notification and skips the receiver and foreground
        // handling.
        if(intent?.extras?.getBoolean("Update") == true) {
            updateNotification()
            return result
        }

        serviceIdle.set(false)

        if(intent?.extras?.getBoolean("AutoConnect") != true) {
            autoConnect.set(false)
        }

        // Unregistering first keeps the receiver from being registered twice. The exception thrown
        // when it was never registered is ignored.
        try {
            unregisterReceiver(autoConnectReceiver)
        } catch(e: Exception) {
            // The receiver was not registered yet
        }

        registerReceiver(autoConnectReceiver, IntentFilter().apply {
            addAction("android.intent.action.BOOT_COMPLETED")
            addAction("android.intent.action.MY_PACKAGE_REPLACED")
            addAction("android.intent.action.LOCKED_BOOT_COMPLETED")
        })

        // Bundle.getBoolean gives false for a missing key, so this block runs whenever extras
        // exist. For example, Foreground=true while not in foreground sets startingForeground, and
        // the updateNotification call below then calls startForeground. Foreground=false while in
        // foreground leaves the foreground state at once.
        intent?.extras?.getBoolean("Foreground")?.let { started ->
            if(!startingForeground.get() && inForeground.get() != started) {
                startingForeground.set(started)
            }

            if(!started && inForeground.get() && !startingForeground.get()) {
                AppLogger.instance.debug("Stopping foreground service (not in foreground)")
                if (Build.VERSION.SDK_INT >= 24) {
                    ServiceCompat.stopForeground(this, 1)
                } else {
                    stopForeground(true)
                }

                inForeground.set(false)
            }
        }

        updateNotification()

        return result
    }

    /**
     * Binding is not supported. Callers control the service only through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
