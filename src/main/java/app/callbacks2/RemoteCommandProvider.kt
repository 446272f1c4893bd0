/*
 * Supplies the app bridge with the active car's device data, the mobile device GUID, settings, the
 * locale and PendingIntents that open RemoteCommandsActivity to lock or unlock. Every value comes
 * from AppSettings, which the companion resolves once, lazily and synchronized, from a shared
 * AppSession. The GUID lookup also writes its result back into those settings, so later calls
 * return the cached value.
 */
package app.callbacks2

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.ui.cars.AppSession
import app.auth.AppSettings
import app.ui.cars.DependencyResolver
import app.bluetooth.AppBridge
import app.bluetooth.DeviceState
import app.format.removeNonAlphanumeric
import app.logging.AppLogger
import com.prirotor.app.app.RemoteCommandsActivity
import java.util.Locale
import java.util.UUID
import kotlin.LazyThreadSafetyMode

class RemoteCommandProvider(val appContext: Context) : AppBridge(appContext) {

    override fun getUnlockIntent(): PendingIntent {
        val intent = Intent(appContext, RemoteCommandsActivity::class.java)
        intent.action = "com.goshare.android.action.ACTION_UNLOCK_CAR"
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // A random request code keeps each PendingIntent distinct instead of updating an earlier
        // one for the same intent; FLAG_IMMUTABLE stops receivers from altering it.
        return PendingIntent.getActivity(
            appContext, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    override fun getDeviceState(): DeviceState {
        val carId = settings().getActiveCarId()
        val boxInfo = settings().activeCarBoxInfo
        // False both when there is no box info and when hasDevice returns anything but true.
        val hasDevice = (boxInfo?.hasDevice(settings().getActiveCarCapabilities(), settings().getActiveCarNeedsInspection())) == true
        val carName = settings().activeCarName
        val activeCarName = settings().activeCarBoxInfo?.name
        val mac = settings().activeCarBoxInfo?.mac
        val seed = settings().activeCarBoxInfo?.seed
        val deviceType = settings().activeCarBoxInfo?.deviceType
        return DeviceState(carId, hasDevice, carName, activeCarName, mac, seed, deviceType)
    }

    /**
     * Returns null with no lookup when there is no last sync token. Otherwise it tries, in order,
     * the cached GUID, the secure prefs entry keyed by the token, then the legacy plain prefs
     * value, and returns what mobileDeviceGuid holds afterwards, which can still be null.
     */
    override fun getMobileDeviceGuid(): String? {
        val userGuid = settings().lastSyncToken
        AppLogger.logger.log("getMobileDeviceGuid(userGuid: $userGuid)")
        userGuid?.also { token ->
            if (settings().mobileDeviceGuid == null) {
                // Key suffix: alphanumeric user GUID with a capitalized first letter
                val guidSuffix = removeNonAlphanumeric(token)
                    ?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ENGLISH) else it.toString() }
                    ?.trim()?.toString()
                val secureKey = "MobileDeviceGUID_$guidSuffix"
                settings().mobileDeviceGuid =
                    settings().getSecurePrefs().getString(secureKey, null)
                AppLogger.logger.log("getMobileDeviceGuid read from securePreferences: ${settings().mobileDeviceGuid}")
            }

            if (settings().mobileDeviceGuid == null) {
                // The legacy value is cached in legacyMobileDeviceGuid, then handed to setMobileDeviceGuid
                // with the token.
                if (settings().legacyMobileDeviceGuid == null) {
                    settings().legacyMobileDeviceGuid = settings().getPrefs().getString("MobileDeviceGUID", null)
                }
                val legacyMobileDeviceGuid = settings().legacyMobileDeviceGuid
                if (legacyMobileDeviceGuid != null) {
                    settings().setMobileDeviceGuid(token, legacyMobileDeviceGuid)
                    AppLogger.logger.log("getMobileDeviceGuid restored from legacyMobileDeviceGuid: $legacyMobileDeviceGuid")
                }
            }

            AppLogger.logger.log("getMobileDeviceGuid final result: ${settings().mobileDeviceGuid}")
            // This return leaves the function from inside also, so the elvis return null below
            // runs only for a null token.
            return settings().mobileDeviceGuid
        } ?: return null
    }
    override fun currentSettings(): Settings = Settings(settings().isBackgroundEnabled())

    override fun getLocale(): Locale {
        return Locale.getDefault()
    }

    override fun getLockIntent(): PendingIntent {
        val intent = Intent(appContext, RemoteCommandsActivity::class.java)
        intent.action = "com.goshare.android.action.ACTION_LOCK_CAR"
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Same random request code and flags as the unlock intent.
        return PendingIntent.getActivity(
            appContext,
            UUID.randomUUID().hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    companion object {
        private val appSession: AppSession = AppSession(2)
        /**
         * The resolver's result is cast to AppSettings on first access, which throws if it is
         * another type; sessionLazy below keeps its result untyped.
         */
        val settingsLazy: Lazy<AppSettings> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DependencyResolver(appSession, 3)() as AppSettings }
        private fun settings(): AppSettings {
            return settingsLazy.value
        }

        val sessionLazy: Lazy<Any> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, DependencyResolver(appSession, 4))
    }

    /**
     * Delegates to the inherited currentActivity property, so reads and writes go straight to it.
     */
    var hostActivity: Activity? by this::currentActivity
}
