/*
 * Resolves one dependency on demand: an instance holds a ComponentCallbacks owner and a variant,
 * and invoke() obtains the scope for that owner and fetches the class the variant selects. Several
 * variants map to the same class, and any value outside 0 to 28 falls through to DeviceScanner.
 * The result is cast to T without a runtime check, so a caller declaring the wrong T sees
 * ClassCastException only where it uses the value. The file opts into an API that Koin marks
 * internal.
 */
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
import di.ServiceResolver

/**
 * As a Function0<T>, an instance fits anywhere a () -> T provider is expected, such as the
 * initializer of lazy, which calls invoke once.
 */
class ServiceLocatorLambda<T>(
    val callbacks: ComponentCallbacks,
    val variant: Int,
) :
    Function0<T> {
    /**
     * The branches share no type narrower than Any, so the final cast to T is unchecked, and this
     * suppression silences that warning.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T {
        // Each call repeats the scope lookup and the get, and this class caches nothing between
        // calls.
        return when (variant) {
            // 0, 6 and 14 all resolve RemoteRepository.
            0 -> {
                ServiceResolver.scope(callbacks).get(null, null, RemoteRepository::class)
            }

            // 1, 7, 17, 26 and 28 all resolve AppBridge.
            1 -> {
                ServiceResolver.scope(callbacks).get(null, null, AppBridge::class)
            }

            // 2, 8 and 12 share AuthorizationProvider.
            2 -> {
                ServiceResolver.scope(callbacks).get(null, null, AuthorizationProvider::class)
            }

            // 3, 9, 15, 21 and 24 share AppSettings.
            3 -> {
                ServiceResolver.scope(callbacks).get(null, null, AppSettings::class)
            }

            // 4 and 10 share ParameterStore.
            4 -> {
                ServiceResolver.scope(callbacks).get(null, null, ParameterStore::class)
            }

            // 5 and 11 both yield Gson.
            5 -> {
                ServiceResolver.scope(callbacks).get(null, null, Gson::class)
            }

            6 -> {
                ServiceResolver.scope(callbacks).get(null, null, RemoteRepository::class)
            }

            7 -> {
                ServiceResolver.scope(callbacks).get(null, null, AppBridge::class)
            }

            8 -> {
                ServiceResolver.scope(callbacks).get(null, null, AuthorizationProvider::class)
            }

            9 -> {
                ServiceResolver.scope(callbacks).get(null, null, AppSettings::class)
            }

            10 -> {
                ServiceResolver.scope(callbacks).get(
                    null,
                    null,
                    ParameterStore::class,
                )
            }

            11 -> {
                ServiceResolver.scope(callbacks).get(null, null, Gson::class)
            }

            12 -> {
                ServiceResolver.scope(callbacks).get(
                    null,
                    null,
                    AuthorizationProvider::class,
                )
            }

            // 13 is the only index that yields InsetsHolder, as 22 is for CommandSender and 19
            // for CarInfoFactory.
            13 -> {
                ServiceResolver.scope(callbacks).get(
                    null,
                    null,
                    InsetsHolder::class,
                )
            }

            14 -> {
                ServiceResolver.scope(callbacks).get(null, null, RemoteRepository::class)
            }

            15 -> {
                ServiceResolver.scope(callbacks).get(null, null, AppSettings::class)
            }

            // 16 and 20 share ResourceText.
            16 -> {
                ServiceResolver.scope(callbacks).get(null, null, ResourceText::class)
            }

            17 -> {
                ServiceResolver.scope(callbacks).get(null, null, AppBridge::class)
            }

            // 18 and 27 share CacheManager.
            18 -> {
                ServiceResolver.scope(callbacks).get(null, null, CacheManager::class)
            }

            19 -> {
                ServiceResolver.scope(callbacks).get(
                    null,
                    null,
                    CarInfoFactory::class,
                )
            }

            20 -> {
                ServiceResolver.scope(callbacks).get(null, null, ResourceText::class)
            }

            21 -> {
                ServiceResolver.scope(callbacks).get(null, null, AppSettings::class)
            }

            22 -> {
                ServiceResolver.scope(callbacks).get(null, null, CommandSender::class)
            }

            // 23 and 25 share BluetoothScanController.
            23 -> {
                ServiceResolver.scope(callbacks).get(
                    null,
                    null,
                    BluetoothScanController::class,
                )
            }

            24 -> {
                ServiceResolver.scope(callbacks).get(null, null, AppSettings::class)
            }

            25 -> {
                ServiceResolver.scope(callbacks).get(
                    null,
                    null,
                    BluetoothScanController::class,
                )
            }

            26 -> {
                ServiceResolver.scope(callbacks).get(null, null, AppBridge::class)
            }

            27 -> {
                ServiceResolver.scope(callbacks).get(null, null, CacheManager::class)
            }

            28 -> {
                ServiceResolver.scope(callbacks).get(null, null, AppBridge::class)
            }

            else -> {
                // Every index without its own branch, such as 29 or -1, resolves DeviceScanner
                // here.
                ServiceResolver.scope(callbacks).get(
                    null,
                    null,
                    DeviceScanner::class,
                )
            }
        } as T
    }
}
