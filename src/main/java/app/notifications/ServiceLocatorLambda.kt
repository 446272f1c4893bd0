@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.notifications

import app.car.db.CarInfoFactory
import app.bluetooth.AppBridge
import android.content.ComponentCallbacks
import app.bluetooth.DeviceScanner
import app.bluetooth.service.BluetoothScanController
import app.bluetooth.service.ParameterStore
import app.car.lambdas.RemoteRepository
import app.auth.AuthorizationProvider
import app.auth.AppSettings
import app.auth.CommandSender
import app.auth.ResourceText
import app.auth.InsetsHolder
import app.maps.CacheManager
import com.google.gson.Gson
import org.koin.android.ext.android.getKoinScope

/**
 * Each variant resolves one type from the scope tied to callbacks, with null for both leading
 * arguments. Several indices share a type: 0, 6 and 14 give RemoteRepository; 1, 7, 17, 26 and 28
 * give AppBridge; 3, 9, 15, 21 and 24 give AppSettings.
 */
class ServiceLocatorLambda(
    val callbacks: ComponentCallbacks,
    val variant: Int,
) :
    Function0<Any?> {
    /**
     * The scope is looked up on every call; nothing is cached in this object.
     */
    override fun invoke(): Any? {
        // Indices are positional, so reordering or removing a branch changes what existing
        // instances return.
        return when (variant) {
            0 -> {
                callbacks.getKoinScope().get(RemoteRepository::class)
            }

            1 -> {
                callbacks.getKoinScope().get(AppBridge::class)
            }

            2 -> {
                callbacks.getKoinScope().get(AuthorizationProvider::class)
            }

            3 -> {
                callbacks.getKoinScope().get(AppSettings::class)
            }

            4 -> {
                callbacks.getKoinScope().get(ParameterStore::class)
            }

            5 -> {
                callbacks.getKoinScope().get(Gson::class)
            }

            6 -> {
                callbacks.getKoinScope().get(RemoteRepository::class)
            }

            7 -> {
                callbacks.getKoinScope().get(AppBridge::class)
            }

            8 -> {
                callbacks.getKoinScope().get(AuthorizationProvider::class)
            }

            9 -> {
                callbacks.getKoinScope().get(AppSettings::class)
            }

            10 -> {
                callbacks.getKoinScope().get(ParameterStore::class)
            }

            11 -> {
                callbacks.getKoinScope().get(Gson::class)
            }

            12 -> {
                callbacks.getKoinScope().get(AuthorizationProvider::class)
            }

            // 13 is the only index that yields InsetsHolder, as 22 is for CommandSender and 19
            // for CarInfoFactory.
            13 -> {
                callbacks.getKoinScope().get(InsetsHolder::class)
            }

            14 -> {
                callbacks.getKoinScope().get(RemoteRepository::class)
            }

            15 -> {
                callbacks.getKoinScope().get(AppSettings::class)
            }

            16 -> {
                callbacks.getKoinScope().get(ResourceText::class)
            }

            17 -> {
                callbacks.getKoinScope().get(AppBridge::class)
            }

            // 18 and 27 both resolve CacheManager, 16 and 20 ResourceText, and 23 and 25
            // BluetoothScanController.
            18 -> {
                callbacks.getKoinScope().get(CacheManager::class)
            }

            19 -> {
                callbacks.getKoinScope().get(CarInfoFactory::class)
            }

            20 -> {
                callbacks.getKoinScope().get(ResourceText::class)
            }

            21 -> {
                callbacks.getKoinScope().get(AppSettings::class)
            }

            22 -> {
                callbacks.getKoinScope().get(CommandSender::class)
            }

            23 -> {
                callbacks.getKoinScope().get(BluetoothScanController::class)
            }

            24 -> {
                callbacks.getKoinScope().get(AppSettings::class)
            }

            25 -> {
                callbacks.getKoinScope().get(BluetoothScanController::class)
            }

            26 -> {
                callbacks.getKoinScope().get(AppBridge::class)
            }

            27 -> {
                callbacks.getKoinScope().get(CacheManager::class)
            }

            28 -> {
                callbacks.getKoinScope().get(AppBridge::class)
            }

            else -> {
                // Every index not listed, including 29 and above and any negative value, resolves
                // DeviceScanner.
                callbacks.getKoinScope().get(DeviceScanner::class)
            }
        }
    }
}
