/*
 * Returns one service from the root container of an AppSession, chosen by the index fixed at
 * construction. Because it is a no-argument function, it can serve as a lazy initializer. Indexes
 * 0 and 2 both give DrawableResolver, and 1 and 4 both give ResourceText. Index 6 and any value
 * outside 0 to 7 give AppBridge.
 */
package app.ui.cars

import app.auth.AppSettings
import app.auth.DrawableResolver
import app.auth.ResourceText
import app.bluetooth.service.BluetoothScanController
import app.bluetooth.AppBridge

// Ленивый поставщик: по индексу достаёт нужный сервис из корневой области контейнера зависимостей
class DependencyResolver(
    private val holder: AppSession,
    private val index: Int
) : () -> Any  {

    /**
     * Every call looks up the container again with no qualifier and no parameters; caching is left
     * to the lazy wrapper. For example, CarMixedAdapter's index 2 yields the DrawableResolver.
     */
    override fun invoke(): Any = when (index) {
        7 -> holder.getContainer().get<Any>(BluetoothScanController::class, null, null)
        6 -> holder.getContainer().get<Any>(AppBridge::class, null, null)
        5 -> holder.getContainer().get<Any>(com.google.gson.Gson::class, null, null)
        4 -> holder.getContainer().get<Any>(ResourceText::class, null, null)
        3 -> holder.getContainer().get<Any>(AppSettings::class, null, null)
        2 -> holder.getContainer().get<Any>(DrawableResolver::class, null, null)
        1 -> holder.getContainer().get<Any>(ResourceText::class, null, null)
        0 -> holder.getContainer().get<Any>(DrawableResolver::class, null, null)
        else -> holder.getContainer().get<Any>(AppBridge::class, null, null)
    }
}
