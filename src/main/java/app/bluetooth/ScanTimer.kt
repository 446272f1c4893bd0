package app.bluetooth

import android.os.CountDownTimer
import app.logging.AppLogger

/** Stops the scanner 30 s after the scan was set inactive (kind 1, the only kind). */
class ScanTimer(private val owner: DeviceScanner, private val kind: Int) : CountDownTimer(30_000L, 30_000L) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        AppLogger.logger.logInfo("Actually stopped")
        owner.scanner?.stopScan(owner.scanCallback)
        owner.scanner = null
    }
}
