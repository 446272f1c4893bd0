/*
 * Picks the target device out of BLE scan results and, if the listening connection service allows,
 * starts one GATT connection to it, no sooner than 10 seconds after the last attempt. It also
 * stops the scan when Bluetooth or location is off. ScanResultCallback passes each result to
 * handleScanResult and then calls stopIfUnavailable. The listener must be an XMConnectionService,
 * since the match path casts it, and the connection is made through that service's bleManager.
 * targetName, scanner and retryTimer are shared between these calls, and setScanActive cancels the
 * held retryTimer before replacing it, so at most one timer is held.
 */
package app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanResult
import android.os.CountDownTimer
import androidx.core.location.LocationManagerCompat
import app.logging.AppLogger
import com.melrorio.lib.bluetooth.connection.XMConnectionService
import connection.ConnectFailureHandler
import java.util.concurrent.atomic.AtomicLong
import listeners.ServiceObserver
import support.ScanMatcher

class DeviceScanner(val context: Context) {

    /**
     * Created once so setScanActive can hand the same callback object to stopScan.
     */
    val scanCallback: ScanResultCallback = ScanResultCallback(this)
    var listener: ConnectionContract? = null
    var scanner: BluetoothLeScanner? = null
    /**
     * Name a scan result must match for handleScanResult to act; setScanActive clears it when
     * clearTarget is true.
     */
    var targetName: String? = null
    val lastScanTime = AtomicLong(0L)
    /**
     * Set to the current time by each scan result that does not match targetName.
     */
    val lastNotFoundTime = AtomicLong(0L)
    var retryTimer: CountDownTimer? = null

    /**
     * active == true stops scanning: it cancels the retry timer, stops the held scanner and drops
     * it. active == false cancels any running timer and starts a new ScanTimer in its place. In
     * both cases clearTarget == true forgets targetName first.
     */
    fun setScanActive(active: Boolean, clearTarget: Boolean) {
        if (active) {
            if (clearTarget) targetName = null
            retryTimer?.cancel()
            this.scanner?.stopScan(this.scanCallback)
            this.scanner = null
            return
        }
        if (clearTarget) targetName = null
        retryTimer?.cancel()
        retryTimer = ScanTimer(this, 1).start()
    }

    fun stopIfUnavailable(): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Any one of these is enough: no adapter, adapter off, or system location off.
        val unavailable = bluetoothAdapter == null || !bluetoothAdapter.isEnabled
            || !LocationManagerCompat.isLocationEnabled(locationManager)
        // Acts only while a scanner is held, so calls made after a stop just return true;
        // clearTarget is false so the target is kept for a later scan.
        if (unavailable && this.scanner != null) {
            AppLogger.logger.debug("Stopping, because bluetooth or location is disabled")
            setScanActive(true, false)
        }
        return unavailable
    }

    /**
     * Scans again for the target box, as the service does. The handshake's failures call it from
     * the IO dispatcher; the service scans (and sets its timers) on the main thread.
     */
    fun startScan() {
        android.os.Handler(android.os.Looper.getMainLooper()).post { listener?.startScanning() }
    }

    companion object {
        @JvmStatic
        fun handleScanResult(
            scanner: DeviceScanner,
            scanResult: ScanResult
        ): Boolean {
            // Returns true for every result matching targetName, even when no connection is made,
            // and this is what makes onBatchScanResults stop; a non-matching result only records
            // lastNotFoundTime and returns false.
            val matchesName = ScanMatcher.matches(scanResult, scanner.targetName)
            var handled = false
            if (matchesName) {
                AppLogger.logger.debug("Found ${scanner.targetName}!")
                val scanListener = scanner.listener
                if (scanListener != null) {
                    val xMConnectionService = scanListener as XMConnectionService
                    // The connection goes ahead only when autoConnect reads false and the result
                    // also matches the service's publicId.
                    val permanentlyStopped = xMConnectionService.autoConnect.get()
                    if (!permanentlyStopped && ScanMatcher.matches(scanResult, xMConnectionService.publicId.get())) {
                        val description = scanResult.toString()
                        val device = scanResult.device
                        AppLogger.logger.debug("onDeviceFound($description) is about to connect to $device")
                        // The observer is installed before each attempt, including attempts that
                        // the checks below then skip.
                        xMConnectionService.bleManager.setConnectionObserver(ServiceObserver(xMConnectionService, 25))
                        // Skips the attempt when the link is already in state 1 (logged as
                        // STATE_CONNECTING) for the same carId.
                        if (xMConnectionService.bleManager.getConnectionState() == 1 &&
                            xMConnectionService.bleManager.connectedDeviceId.get() == xMConnectionService.carId.get()) {
                            AppLogger.logger.debug("Prevented reconnection in STATE_CONNECTING")
                        } else {
                            val bleManager = xMConnectionService.bleManager
                            // Kotlin binds && before ||, so this warns for state 1 with another
                            // id, or for state 2 whose authorized connectionState is not
                            // CONNECTED; it only logs, and the attempt continues.
                            if (bleManager.getConnectionState() == 1 ||
                                bleManager.getConnectionState() == 2 && bleManager.connectionState.get() != ConnectionState.CONNECTED) {
                                val stateName = when (bleManager.getConnectionState()) {
                                    0 -> "STATE_DISCONNECTED"
                                    1 -> "STATE_CONNECTING"
                                    2 -> "STATE_CONNECTED"
                                    3 -> "STATE_DISCONNECTING"
                                    else -> "STATE_UNKNOWN"
                                }
                                AppLogger.logger.warn(
                                    "Maybe we should have disconnected from $stateName (authorized state: " +
                                    "${bleManager.connectionState.get()}) first, as previous ID was " +
                                    "${bleManager.connectedDeviceId.get()} and we need ${xMConnectionService.carId.get()}"
                                )
                            }
                            val stateName2 = when (bleManager.getConnectionState()) {
                                0 -> "STATE_DISCONNECTED"
                                1 -> "STATE_CONNECTING"
                                2 -> "STATE_CONNECTED"
                                3 -> "STATE_DISCONNECTING"
                                else -> "STATE_UNKNOWN"
                            }
                            AppLogger.logger.debug("About to connect to new car while $stateName2")
                            device!!
                            val now = System.currentTimeMillis()
                            // Timestamp shared on XMConnectionService; with a last attempt at 5000
                            // ms and now at 12000 ms, the gap is 7000 < 10000, so this attempt is
                            // dropped.
                            val lastAttempt = XMConnectionService.sessionStartMillis
                            // At most one connection attempt every 10 seconds
                            if (now - lastAttempt.get() < 10000L) {
                                AppLogger.logger.warn("Too soon for another connection attempt, aborting")
                            } else {
                                // Records the car id before connecting; handleConnected compares
                                // it with the app's current car and disconnects on a mismatch.
                                xMConnectionService.bleManager.connectedDeviceId.set(xMConnectionService.carId.get())
                                val connectRequest = bleManager.connect(device)
                                // Direct connection rather than a background autoConnect.
                                connectRequest.useAutoConnect(false)
                                connectRequest.fail(ConnectFailureHandler(xMConnectionService, 7))
                                connectRequest.enqueue()
                                // Stamped only after the request is enqueued, so aborted attempts
                                // do not push back the next one.
                                lastAttempt.set(now)
                                AppLogger.logger.debug("Connecting to id ${xMConnectionService.bleManager.connectedDeviceId.get()}")
                            }
                        }
                    } else {
                        // Reached when autoConnect is true or publicId does not match; the result
                        // still counts as handled.
                        val isStopped = xMConnectionService.autoConnect.get()
                        val id = xMConnectionService.publicId.get()
                        val match = ScanMatcher.matches(scanResult, xMConnectionService.publicId.get())
                        AppLogger.logger.debug("onDeviceFound($scanResult) aborted; permanentlyStopped: $isStopped, doesMatch($id): $match")
                    }
                }
                handled = true
            } else {
                scanner.lastNotFoundTime.set(System.currentTimeMillis())
            }
            return handled
        }
    }
}
