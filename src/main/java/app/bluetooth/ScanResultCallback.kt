/*
 * Feeds scan results into DeviceScanner.handleScanResult and, after every batch, single result or
 * failure, calls stopIfUnavailable so the scan halts once Bluetooth or location goes off.
 */
package app.bluetooth

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import app.logging.AppLogger

class ScanResultCallback(
    val scanner: DeviceScanner
) : ScanCallback() {

    override fun onBatchScanResults(results: MutableList<ScanResult>) {
        AppLogger.logger.info("onBatchScanResults($results)")
        val iterator = results.iterator()
        // Stop at the first result that matches the target
        while (iterator.hasNext() && !DeviceScanner.handleScanResult(scanner, iterator.next())) {
        }
        this.scanner.stopIfUnavailable()
    }

    /**
     * The error is only logged; no retry starts here.
     */
    override fun onScanFailed(errorCode: Int) {
        AppLogger.logger.error("onScanFailed($errorCode)")
        this.scanner.stopIfUnavailable()
    }

    override fun onScanResult(callbackType: Int, result: ScanResult) {
        AppLogger.logger.info("onScanResult($callbackType, $result)")
        // The handled flag matters only for batches, so it is ignored here.
        DeviceScanner.handleScanResult(this.scanner, result)
        this.scanner.stopIfUnavailable()
    }
}
