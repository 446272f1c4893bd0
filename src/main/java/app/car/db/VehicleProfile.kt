/*
 * Holds one vehicle's display and command state. Nearly every value arrives through the
 * constructor and never changes, while the avatar Uri, command rows and pending items are mutable
 * and set after construction. The capability flags and status icon are computed once from
 * constructor arguments that are not kept, so later changes to the active car or its capabilities
 * are not reflected. The avatar helper maps the vehicle id to a file under the app cache.
 */
package app.car.db

import app.car.model.ActiveCar
import app.logging.AppLogger
import androidx.databinding.ObservableField
import app.menu.MenuLink
import android.net.Uri
import android.content.Context
import app.maps.GeoPoint
import app.car.capabilities.CarCapabilities
import java.io.File

class VehicleProfile(
    val vehicleId: Long,
    val name: CharSequence?,
    val title: String?,
    val subtitle: String?,
    val fullModelName: String?,
    val registrationId: String?,
    val location: GeoPoint?,
    val parkingPlaceName: String?,
    val parkingSpace: String?,
    val parkingPlaceLocation: GeoPoint?,
    val statusText: CharSequence,
    val locationIconRes: Int,
    val driverText: String,
    val fuelLabel: CharSequence,
    val fuelValue: CharSequence?,
    val fuelOutput: CharSequence?,
    val fuelRange: CharSequence?,
    val fuelCapacity: String?,
    val fillingLabel: CharSequence,
    val fillingValue: CharSequence?,
    val fillingOutput: CharSequence?,
    val fillingRange: CharSequence?,
    val evCapacity: String?,
    val fillingColor: Int,
    val temperatureLevel: CharSequence?,
    val batteryLabel: CharSequence,
    val batteryValue: CharSequence,
    val dashboardLabel: CharSequence?,
    val dashboardIcon: Int,
    val liveData: Boolean,
    val nonExclusiveMissing: Boolean,
    // Take-over inspection requested: start and trunk commands wait for it
    val openFlag: Boolean?,
    statusFlag: Boolean?,
    val stateDateText: String,
    val stateColor: Int,
    val stateText: CharSequence,
    val stateIconRes: Int?,
    val stateIconColor: Int?,
    val stateErrorText: CharSequence?,
    val stateErrorIconRes: Int?,
    val stateErrorIconColor: Int?,
    val temperatureText: CharSequence?,
    val driving: Boolean,
    val remoteClimateEnabled: Boolean,
    activeCar: ActiveCar?,
    carCapabilities: CarCapabilities?,
    val bluetoothIcon: Int,
    val bluetoothColor: Int,
    val showKeyOffState: Boolean,
    val showNotLockedState: Boolean,
    // Log book address on the web portal, and the query strings for adding a cost and correcting the odometer
    val serial: String,
    val version: String,
    val odometerQuery: String,
    val logBookEnabled: Boolean,
    val transportEnabled: Boolean,
    val createEnabled: Boolean,
    val editOdometerEnabled: Boolean,
    val online: Boolean,
    val commandsNonExclusive: Boolean,
    // Corporate car: no web log book links
    val muted: Boolean,
    // Parking mode: the car is parked at its place, no marker is drawn
    val pinned: Boolean,
    val privateRequestEnabled: Boolean,
    val helpChatLink: String?,
    val adminPhone: String?,
    val isPrivate: Boolean?,
    val isMyPrivate: Boolean?,
    val transporting: Boolean,
    val unlockedMultipleTenants: Boolean,
    val diagnosticText: CharSequence?,
    val dashboardRange: String?,
    val consumptionText: String,
    val consumption: String?,
    val range: String?,
    val batteryCapacity: String?,
    val imageUri: String?,
    val tags: List<MenuLink>?

) {
    private var pendingItems: ArrayList<*>? = null
    // Empty until a caller sets it, so bound views read null before then.
    val avatarUri = ObservableField<Uri>()
    var commandRows: List<*>? = null

    // Only an explicit false from supports turns features off: with no active car the safe call
    // yields null, and null != false is true.
    val hasFeatures: Boolean = activeCar?.supports(carCapabilities) != false

    // Defaults to true when no capabilities object is given, because null != false; canHorn and
    // canTrunkClose use == true and default to false.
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

    // Resolves cache/avatars/<vehicleId>, so vehicle 42 maps to avatars/42. With createIfMissing
    // false the File is returned even if absent on disk, so callers must check exists. Any
    // exception thrown inside is logged and becomes null.
    fun getAvatarFile(context: Context, createIfMissing: Boolean): File? {
        return runCatching {
            val cacheDir = File("${context.cacheDir}/avatars/")
            // The exists check comes first because mkdirs returns false for an existing directory;
            // without it every call after the first would log and return null.
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                AppLogger.instance.error("Failed to create photo cache directory")
                // Returns from getAvatarFile itself, since the runCatching lambda is inline, so
                // onFailure is not reached.
                return null
            }
            val file = File("${context.cacheDir}/avatars/${vehicleId}")
            if (!file.exists() && createIfMissing) {
                // The boolean result is ignored; an IOException here is logged by onFailure.
                file.createNewFile()
            }
            file
        }.onFailure {
            AppLogger.instance.exception(it, "Failed to get avatar temp file")
        }.getOrNull()
    }

    fun setPendingItems(items: ArrayList<*>?) {
        // Keeps the given list reference itself, not a copy; null clears it.
        this.pendingItems = items
    }
}
