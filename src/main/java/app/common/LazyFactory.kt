package app.common

import app.bluetooth.service.BluetoothScanController
import org.koin.core.context.GlobalContext

/**
 * Kind-indexed callback run once the BLE scan has been stopped. Kind 25 (car settings, background
 * BLE switched): scanning starts again, so the service picks up the new background setting.
 */
class LazyFactory(private val owner: Any, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        else -> GlobalContext.get().get<BluetoothScanController>().startScanning(true, false)
    }
}
