package app.bluetooth

import android.os.CountDownTimer
import com.melrorio.lib.bluetooth.connection.XMConnectionService

/**
 * Timers of the connection service. Kind 0: 60 s after a connection error without another one,
 * the error count starts again. Kind 1: a scan that found nothing in 60 s is restarted.
 */
class TimeoutTimer2(private val service: XMConnectionService, private val kind: Int) : CountDownTimer(60_000L, 60_000L) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        if (kind == 0) service.resetConnectionError() else service.startScanning()
    }
}
