/*
 * Lazily resolves a dependency from the owner's Koin container, chosen by id: 0 gives the
 * UartBleManager and any other id gives the BluetoothScanController, both without qualifier or
 * parameters.
 */
package app.bluetooth

import android.content.ComponentCallbacks
import app.bluetooth.service.BluetoothScanController
import org.koin.android.ext.android.getKoin

class KoinLazyProvider(val owner: ComponentCallbacks, val id: Int) :
    () -> Any? {
    override fun invoke(): Any? {
        return when (id) {
            0 -> owner.getKoin().get<UartBleManager>(
                UartBleManager::class,
                null,
                null
            )
            else -> owner.getKoin().get<BluetoothScanController>(
                BluetoothScanController::class,
                null,
                null
            )
        }
    }
}
