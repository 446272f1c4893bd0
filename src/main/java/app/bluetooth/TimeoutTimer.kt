/*
 * Runs a one-shot countdown and, when it finishes, carries out one deferred action chosen by kind
 * on an owner passed as Any. The first constructor fixes 30 seconds for kinds 0 to 4 and any other
 * value. The second constructor sets kind 5 with a timeout chosen by the caller for a
 * DashboardViewModel. Each branch casts owner to the type it expects, so pairing a kind with the
 * wrong owner throws ClassCastException when the timer fires.
 */
package app.bluetooth

import android.os.CountDownTimer
import app.car.edit.CarDetailViewModel
import app.carinfo.DashboardViewModel
import app.carsettings.CarSettingsViewModel
import inspect.InspectionViewModel
import app.crypto.CommandWait
import ble.command.TypedCommand
import app.vehicle.VehicleField
import app.logging.AppLogger
import cars.CarsViewModel

class TimeoutTimer : CountDownTimer {
    private val kind: Int
    private val owner: Any

    /**
     * The interval equals the duration, so onFinish does all the work, and onTick does nothing for
     * any kind.
     */
    constructor(owner: Any, kind: Int) : super(30_000L, 30_000L) {
        this.kind = kind
        this.owner = owner
    }

    constructor(timeout: Long, owner: DashboardViewModel) : super(timeout, timeout) {
        this.kind = 5
        this.owner = owner
    }

    override fun onFinish() {
        val kind = kind
        val owner = owner
        when (kind) {
            0 -> {
                AppLogger.logger.logInfo("Actually unsubscribing")
                // Each VehicleField with a code gets a two-byte command, that code followed by
                // 0x00, sent without a result callback. After all of them are sent, the subscribed
                // flag is cleared.
                for (v in VehicleField.values()) if (v.code != null) {
                    val op = TypedCommand(
                        byteArrayOf((v.code ?: 0).toByte(), 0x00),
                        null,
                        domain = v,
                        CommandWait.ACK
                    )
                    (owner as UartBleManager).sendCommand2(op, null)
                }
                (owner as UartBleManager).subscribed.set(false)
            }
            1 -> {
                AppLogger.logger.logInfo("Actually stopped")
                val f = owner as DeviceScanner
                f.scanner?.stopScan(f.scanCallback)
                // Once scanner is null, a later kind 1 finish on the same owner skips stopScan,
                // because the call only happens through a non-null scanner.
                f.scanner = null
            }
            2 -> {
                (owner as CarDetailViewModel).resetState()
            }
            3 -> {
                val viewModel = owner as CarSettingsViewModel
                viewModel.carProperties.set(null)
                viewModel.refresh(true)
                // The old timer is cancelled before a new kind 3 timer starts, which keeps a
                // single refresh loop repeating every 30 seconds instead of stacking timers.
                viewModel.timer?.cancel()
                viewModel.timer = TimeoutTimer(viewModel, 3).start()
            }
            4 -> {
                (owner as CarsViewModel).setRefreshing(true)
            }
            5 -> {
                (owner as DashboardViewModel).refreshAll(fromInterval = true)
            }
            else -> (owner as InspectionViewModel).refreshCar(true)
        }
    }

    override fun onTick(millisUntilFinished: Long) {

        when (kind) {
            0 -> {}
            3 -> {}
            4 -> {}
            1 -> {}
            5 -> {}
            2 -> {}
            else -> {}
        }
    }

    private fun adjustBackoff(millisUntilFinished: Long) {}

    private fun logProgress(millisUntilFinished: Long) {}

    private fun recordElapsed(millisUntilFinished: Long) {}

    private fun checkExpiry(millisUntilFinished: Long) {}

    private fun scheduleRetry(millisUntilFinished: Long) {}

    private fun markTimeout(millisUntilFinished: Long) {}

    private fun updateDeadline(millisUntilFinished: Long) {}
}
