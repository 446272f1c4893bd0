package app.ui.cars

import app.auth.AppSettings
import app.auth.DrawableResolver
import app.auth.ResourceText
import app.bluetooth.service.BluetoothScanController
import app.bridge.AppBridge
import app.di.ScopeHub

// Ленивый поставщик: по индексу достаёт нужный сервис из корневой области контейнера зависимостей
class DependencyResolver(
    private val holder: AppSession,
    private val index: Int
) : () -> Any  {

    /**
     * Every index resolves from the root scope with no qualifier. Indices 1 and 4 both give
     * ResourceText, 0 and 2 give DrawableResolver, and 6 or any unknown index gives AppBridge. The
     * result is untyped, so callers must cast it.
     */
    override fun invoke(): Any = when (index) {
        7 -> (holder.getContainer().registry as ScopeHub).rootScope.resolve(null, null, BluetoothScanController::class)
        6 -> (holder.getContainer().registry as ScopeHub).rootScope.resolve(null, null, AppBridge::class)
        5 -> (holder.getContainer().registry as ScopeHub).rootScope.resolve(null, null, com.google.gson.j_2::class)
        4 -> (holder.getContainer().registry as ScopeHub).rootScope.resolve(null, null, ResourceText::class)
        3 -> (holder.getContainer().registry as ScopeHub).rootScope.resolve(null, null, AppSettings::class)
        2 -> (holder.getContainer().registry as ScopeHub).rootScope.resolve(null, null, DrawableResolver::class)
        1 -> (holder.getContainer().registry as ScopeHub).rootScope.resolve(null, null, ResourceText::class)
        0 -> (holder.getContainer().registry as ScopeHub).rootScope.resolve(null, null, DrawableResolver::class)
        else -> (holder.getContainer().registry as ScopeHub).rootScope.resolve(null, null, AppBridge::class)
    }
}
