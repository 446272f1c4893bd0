package app.bluetooth

import logging.AppLogger
import app.parcel.RequestTarget
import scanning.ScanResult
import text.ParcelUtils

class ScanResultCallback(
    val scanner: DeviceScanner
) : RequestTarget() {

    override fun onBatchScanResults2(results: MutableList<ScanResult>) {
        AppLogger.logger.info("onBatchScanResults($results)")
        val iterator = results.iterator()
        // Stop at the first result that matches the target
        while (iterator.hasNext() && !DeviceScanner.handleScanResult(scanner, iterator.next())) {
        }
        // Checked after every callback, so a scan stops soon after Bluetooth or location is turned
        // off.
        this.scanner.stopIfUnavailable()
    }

    override fun onScanFailed2(errorCode: Int) {
        AppLogger.logger.error(ParcelUtils.enclosed(errorCode, "onScanFailed(", ")"))
        this.scanner.stopIfUnavailable()
    }

    override fun onScanResult2(callbackType: Int, result: ScanResult) {
        AppLogger.logger.info("onScanResult($callbackType, $result)")
        DeviceScanner.handleScanResult(this.scanner, result)
        this.scanner.stopIfUnavailable()
    }
}
