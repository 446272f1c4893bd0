package app.bluetooth

import android.content.ComponentCallbacks
import app.bluetooth.service.BluetoothScanController
import support.KoinLookup

class KoinLazyProvider(val owner: ComponentCallbacks, val id: Int) :
    () -> Any? {
    override fun invoke(): Any? {
        // Id 0 resolves UartBleManager. Every other id resolves BluetoothScanController. Neither
        // lookup passes a qualifier or parameters.
        return when (id) {
            0 -> KoinLookup.koin(owner).resolve(
                null,
                null,
                UartBleManager::class
            )
            else -> KoinLookup.koin(owner).resolve(
                null,
                null,
                BluetoothScanController::class
            )
        }
    }
}
