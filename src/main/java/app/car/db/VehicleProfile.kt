package app.car.db

import app.car.model.ActiveCar
import app.logging.AppLogger
import androidx.databinding.ObservableField as AvatarHolder
import android.content.Context
import android.net.Uri
import app.maps.GeoPoint
import app.car.capabilities.CarCapabilities
import java.io.File

class VehicleProfile(
    val vehicleId: Long,
    val name: CharSequence,
    val model: CharSequence,
    val vin: CharSequence,
    val licensePlate: CharSequence,
    val color: CharSequence,
    val location: GeoPoint,
    val address: CharSequence,
    val city: CharSequence,
    val homeLocation: GeoPoint,
    val title: CharSequence,
    val batteryLevel: Int?,
    // Resource id of the default icon
    val iconResId: Int? = 2131034189,
    val description: CharSequence,
    val statusText: CharSequence,
    val subtitle: CharSequence,
    val summary: CharSequence,
    val notes: CharSequence,
    val tag: CharSequence,
    val fuelUnit: CharSequence = "l",
    val distanceText: CharSequence,
    val timeText: CharSequence,
    val rangeText: CharSequence,
    val durationText: CharSequence,
    val dateText: CharSequence,
    val progress: Int,
    val hint: CharSequence,
    val label: CharSequence,
    val caption: CharSequence,
    val badge: CharSequence,
    val state: Int,
    val chargingFlag: Boolean?,
    val lockedFlag: Boolean?,
    val openFlag: Boolean?,
    statusFlag: Boolean?,
    val message: CharSequence,
    val level: Int,
    val detail: CharSequence,
    val minValue: Int?,
    val maxValue: Int?,
    val unit: CharSequence,
    val startHour: Int?,
    val endHour: Int?,
    val schedule: CharSequence,
    val enabled: Boolean?,
    val active: Boolean?,
    activeCar: ActiveCar?,
    carCapabilities: CarCapabilities?,
    val width: Int,
    val height: Int,
    val selected: Boolean,
    val visible: Boolean,
    val serial: String,
    val version: String,
    val region: String,
    val paired: Boolean,
    val online: Boolean,
    val owner: Boolean,
    val shared: Boolean,
    val guest: Boolean,
    val tracked: Boolean,
    val muted: Boolean,
    val pinned: Boolean,
    val archived: Boolean,
    val countryCode: String,
    val postalCode: String,
    val hasAlarm: Boolean?,
    val hasImmobilizer: Boolean?,
    val demo: Boolean,
    val premium: Boolean,
    val headline: CharSequence,
    val footer: CharSequence,
    val tooltip: CharSequence,
    val prefix: CharSequence,
    val speedUnit: CharSequence = "l/100km",
    val bodyText: CharSequence,
    val distanceUnit: CharSequence = "km",
    val valueText: CharSequence,
    val energyUnit: CharSequence = "kWh",
    val nickname: String,
    val tags: List<*>
) {
    private var pendingItems: ArrayList<*>? = null
    val avatarUri = AvatarHolder<Uri>()

    // Only an explicit false from supports makes this false, so a missing activeCar or
    // capabilities counts as having the features.
    val hasFeatures: Boolean = activeCar?.supports(carCapabilities) != false

    // Unlike the horn and trunk checks below, this stays true when capabilities are unknown and is
    // false only when hasCommand returns false.
    val canWarningLights: Boolean = carCapabilities?.hasCommand(
        "CmdWarningLights",
        null
    ) != false

    val canHorn: Boolean = carCapabilities?.hasCommand("CmdHorn", null) == true

    val canTrunkClose: Boolean = carCapabilities?.hasCommand(
        "CmdTrunkClose",
        null
    ) == true

    // Drawable resource id shown for the status flag, 0 when unknown
    val statusIconRes: Int = when (statusFlag) {
        true -> 2131165433
        false -> 2131165478
        null -> 0
    }

    // Returns the file under cache/avatars named by vehicleId, or null if the directory can't be
    // made or anything throws. Without createIfMissing the returned file may not exist.
    fun getAvatarFile(context: Context, createIfMissing: Boolean): File? {
        return runCatching {
            val cacheDir = File("${context.cacheDir}/avatars/")
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                AppLogger.instance.error("Failed to create photo cache directory")
                // This returns from getAvatarFile itself, skipping onFailure, so only the
                // directory message is logged.
                return null
            }
            val file = File("${context.cacheDir}/avatars/${vehicleId}")
            if (!file.exists() && createIfMissing) {
                // The Boolean result is ignored, and an IOException here is logged by onFailure
                // before null is returned.
                file.createNewFile()
            }
            file
        }.onFailure {
            AppLogger.instance.exception(it, "Failed to get avatar temp file")
        }.getOrNull()
    }

    // Stores the given list as is; null clears it.
    fun setPendingItems(items: ArrayList<*>?) {
        this.pendingItems = items
    }
}
