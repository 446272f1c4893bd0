package app.bluetooth

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import java.util.Locale

/**
 * What the BLE layer asks of the app: the active car's key box, the phone's device GUID, the
 * locale, and the intents of the connection notification's actions.
 */
abstract class AppBridge(val context: Context) {
    /** The app's activity in front, if any (set by the app). */
    var currentActivity: Activity? = null

    fun getText(resId: Int): CharSequence? = context.getText(resId)

    abstract fun getUnlockIntent(): PendingIntent?
    abstract fun getLockIntent(): PendingIntent?
    abstract fun getDeviceState(): DeviceState
    abstract fun getMobileDeviceGuid(): String?
    abstract fun getLocale(): Locale

    /** The notification's first action: lock the car. */
    open fun getSettingsIntent(): PendingIntent? = getLockIntent()

    /** The notification's second action: unlock the car. */
    open fun getDisconnectIntent(): PendingIntent? = getUnlockIntent()

    /** Text of the connection notification: the active car's name. */
    open fun getServiceInfo(): ServiceInfo = getDeviceState().let { ServiceInfo(it.hasDevice, it.carName) }

    /** The user's connection settings: connect in the background (after boot or update). */
    open fun currentSettings(): Settings = Settings(false)

    class ServiceInfo(val initialized: Boolean, val description: String?)

    class Settings(val autoconnect: Boolean)
}
