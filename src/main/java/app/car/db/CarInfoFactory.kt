/*
 * Turns the live parameter state of one car, together with its model, detail, capability and
 * privacy records, into a VehicleProfile of display texts, colors, icons, map points, flags and
 * command rows, and maps a list of car models to CarView items. createCarInfo is the central path.
 * It reads ParameterValues from the ParameterStore for the car id and derives the state and error
 * texts, the timestamp, battery, fuel, EV charge, temperature and location values. It then builds
 * the profile, attaches command rows two per row, and sets the car image from a cached file when
 * one exists. buildDetailText and buildTemperatureText are the helpers it uses for the multi-line
 * diagnostic text and the icon-decorated temperature line. findAndCreateCarInfo only picks the
 * matching CarModel from a list before delegating, and buildCarList builds the car list entries.
 */
package app.car.db

import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import app.auth.AppSettings
import app.auth.ContextHolder
import app.auth.FavoriteCache
import app.auth.ResourceText
import app.battery.BatteryVoltageConverter
import app.bluetooth.ConnectionState
import app.bluetooth.service.BluetoothScanController
import app.bluetooth.service.ParameterStore
import app.bluetooth.service.*
import app.bluetooth.AppBridge
import app.car.capabilities.CarCapabilities
import app.carinfo.DashboardViewModel
import cars.CarsViewModel
import app.commands.CarCommand
import app.commandrow.RowContent
import app.commandrow.RowState
import app.support.toDisplayText
import app.format.*
import app.maps.GeoPoint
import app.sorting.sortedCarsForDisplay
import app.sorting.sortedItemsForDisplay
import app.state.CarAction
import app.state.FeatureState
import app.state.RemoteStartState
import app.state.RideMode
import app.state.RideStatus
import app.state.ServiceState
import app.state.TriState
import androidx.appcompat.content.res.AppCompatResources
import com.prirotor.app.R
import com.prirotor.app.entity.car.CarDetailModel
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.car.CarPropertiesModel
import com.prirotor.app.entity.car.PrivateSettingModel
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import app.util.imageUrl

/**
 * Holds only injected collaborators and no mutable state of its own, so each call reads whatever
 * the stores, settings and the Bluetooth connection hold at that moment; two calls can give
 * different results when those change in between.
 */
class CarInfoFactory(
    val context: Context,
    val batteryVoltageConverter: BatteryVoltageConverter,
    val localization: ResourceText,
    val realtimeDataProvider: ParameterStore,
    val addressProvider: ContextHolder,
    val settingsProvider: AppSettings,
    val bluetoothProvider: BluetoothScanController,
    val favoritesProvider: FavoriteCache,
    val appBridge: AppBridge
) {

    /**
     * Builds four labelled lines (lock state and driver, doors, tires, door lock state), joined
     * with the platform line separator. The takeIf at the end turns a blank result into null.
     */
    fun buildDetailText(values: ParameterValues): SpannableString? {
        // Shared fallback for every unknown value in this text; the same object is reused in each
        // group below.
        val notAvailable = SpannableString.valueOf(localization.getTextResource(R.string.not_available))
        val builder = SpannableStringBuilder()
        // Only TRUE and FALSE get their own wording; any other value of locked, including UNKNOWN,
        // shows the not-available text.
        val lockedText = when (values.locked) {
            TriState.TRUE -> localization.getTextResource(R.string.text_locked)
            TriState.FALSE -> localization.getTextResource(R.string.text_unlocked)
            else -> notAvailable
        }
        // The value goes in through a string template, so only its characters reach builder; any
        // spans it carries are not kept. The same holds for the group texts appended below.
        builder.append("${localization.getTextResource(R.string.locked)}: $lockedText")
        builder.append("${System.lineSeparator()}${localization.getTextResource(R.string.text_car)}: ${values.driver() ?: notAvailable}")

        val doorsText = SpannableStringBuilder()
        val doors = values.doors
        // The doors group is itemised only when the object exists and at least one of left, right
        // or trunk is known. For example, left UNKNOWN, right TRUE and trunk UNKNOWN still lists
        // all three items, with the unknown ones rendered through toDisplayText and the
        // notAvailable fallback. If all three are UNKNOWN, or doors is null, a single
        // not-available entry stands for the whole group.
        if (doors != null && (doors.left != TriState.UNKNOWN || doors.right != TriState.UNKNOWN || doors.trunk != TriState.UNKNOWN)) {
            doorsText.appendSpan(context, SpannableString.valueOf("${localization.getTextResource(R.string.text_left_abbreviation)} ${doors.left.toDisplayText(notAvailable)}"), ", ", null)
            doorsText.appendSpan(context, SpannableString.valueOf("${localization.getTextResource(R.string.text_right_abbreviation)} ${doors.right.toDisplayText(notAvailable)}"), ", ", null)
            doorsText.appendSpan(context, SpannableString.valueOf("${localization.getTextResource(R.string.text_trunk)} ${doors.trunk.toDisplayText(notAvailable)}"), ", ", null)
        } else doorsText.appendSpan(context, notAvailable, ", ", null)
        // SpannableString.valueOf copies the group builder, and the template then reduces it to
        // plain text before it is appended under the doors label.
        builder.append("${System.lineSeparator()}${localization.getTextResource(R.string.text_doors)}: ${SpannableString.valueOf(doorsText)}")

        val tiresText = SpannableStringBuilder()
        val tires = values.tires
        // Same rule as the doors group: the four tires are listed only when at least one of them
        // is not UNKNOWN; otherwise one not-available entry is used.
        if (tires != null && (tires.frontLeft != TriState.UNKNOWN || tires.rearLeft != TriState.UNKNOWN || tires.frontRight != TriState.UNKNOWN || tires.rearRight != TriState.UNKNOWN)) {
            tiresText.appendSpan(context, SpannableString.valueOf("${localization.getTextResource(R.string.text_left_front_abbreviation)} ${tires.frontLeft.toDisplayText(notAvailable)}"), ", ", null)
            tiresText.appendSpan(context, SpannableString.valueOf("${localization.getTextResource(R.string.text_left_rear_abbreviation)} ${tires.rearLeft.toDisplayText(notAvailable)}"), ", ", null)
            tiresText.appendSpan(context, SpannableString.valueOf("${localization.getTextResource(R.string.text_right_front_abbreviation)} ${tires.frontRight.toDisplayText(notAvailable)}"), ", ", null)
            tiresText.appendSpan(context, SpannableString.valueOf("${localization.getTextResource(R.string.text_right_rear_abbreviation)} ${tires.rearRight.toDisplayText(notAvailable)}"), ", ", null)
        } else tiresText.appendSpan(context, notAvailable, ", ", null)
        builder.append("${System.lineSeparator()}${localization.getTextResource(R.string.text_tires)}: ${SpannableString.valueOf(tiresText)}")

        val doorsStateText = SpannableStringBuilder()
        val doorsState = values.doorsState
        // The door lock group checks all eight fields. A single known field is enough to list all
        // eight, in the order front left, rear left, front right, rear right, left side, right
        // side, front lid, trunk.
        if (doorsState != null && (doorsState.frontLeft != TriState.UNKNOWN || doorsState.rearLeft != TriState.UNKNOWN || doorsState.frontRight != TriState.UNKNOWN || doorsState.rearRight != TriState.UNKNOWN || doorsState.trunk != TriState.UNKNOWN || doorsState.leftSide != TriState.UNKNOWN || doorsState.frontLid != TriState.UNKNOWN || doorsState.rightSide != TriState.UNKNOWN)) {
            doorsStateText.appendSpan(context, SpannableString.valueOf("${localization.getTextResource(R.string.text_left_front_abbreviation)} ${doorsState.frontLeft.toDisplayText(notAvailable)}"), ", ", null)
            doorsStateText.appendSpan(context, SpannableString.valueOf("${localization.getTextResource(R.string.text_left_rear_abbreviation)} ${doorsState.rearLeft.toDisplayText(notAvailable)}"), ", ", null)
            doorsStateText.appendSpan(context, SpannableString.valueOf("${localization.getTextResource(R.string.text_right_front_abbreviation)} ${doorsState.frontRight.toDisplayText(notAvailable)}"), ", ", null)
            doorsStateText.appendSpan(context, SpannableString.valueOf("${localization.getTextResource(R.string.text_right_rear_abbreviation)} ${doorsState.rearRight.toDisplayText(notAvailable)}"), ", ", null)
            doorsStateText.appendSpan(context, SpannableString.valueOf("${localization.getTextResource(R.string.text_left_door_abbreviation)} ${doorsState.leftSide.toDisplayText(notAvailable)}"), ", ", null)
            doorsStateText.appendSpan(context, SpannableString.valueOf("${localization.getTextResource(R.string.text_right_door_abbreviation)} ${doorsState.rightSide.toDisplayText(notAvailable)}"), ", ", null)
            doorsStateText.appendSpan(context, SpannableString.valueOf("${localization.getTextResource(R.string.text_front_lid_and_taillight_abbreviation)} ${doorsState.frontLid.toDisplayText(notAvailable)}"), ", ", null)
            doorsStateText.appendSpan(context, SpannableString.valueOf("${localization.getTextResource(R.string.text_front_trunk_abbreviation)} ${doorsState.trunk.toDisplayText(notAvailable)}"), ", ", null)
        } else doorsStateText.appendSpan(context, notAvailable, ", ", null)
        // This is the last line of the diagnostic text; createCarInfo passes the result on as the
        // profile's diagnostic info.
        builder.append("${System.lineSeparator()}${localization.getTextResource(R.string.text_door_lock)}: ${SpannableString.valueOf(doorsStateText)}")

        // Null is returned only when the whole text is blank. Callers must handle that case.
        return SpannableString.valueOf(builder).takeIf { it.isNotBlank() }
    }

    /**
     * Builds one line with up to two parts: the external temperature, then the internal one. Each
     * part starts with an emoji and two spaces, and the emoji is then covered by a tinted
     * ImageSpan. If the drawable or the tint is unavailable, the emoji stays visible as plain
     * text.
     */
    fun buildTemperatureText(externalTemperature: Double?, internalTemperature: Double?): SpannableString? {
        val builder = SpannableStringBuilder()
        if (externalTemperature != null) {
            // The car emoji lies outside the Basic Multilingual Plane, so it takes two UTF-16
            // chars; that is why the span below covers offsets 0 to 2.
            builder.append("🚗  " + externalTemperature.toCustomString() + "°")
            AppCompatResources.getDrawable(context, R.drawable.car_alt)?.let { drawable ->
                tintDrawable(R.color.textColorPrize, context, drawable)?.let {
                    // The external icon is drawn square at the info bar icon size.
                    val size = context.resources.getDimensionPixelSize(R.dimen.info_bar_icon_size)
                    it.setBounds(0, 0, size, size)
                    // ImageSpan.ALIGN_CENTER exists only from Android Q (API 29); older versions
                    // fall back to baseline alignment.
                    builder.setSpan(ImageSpan(it, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ImageSpan.ALIGN_CENTER else ImageSpan.ALIGN_BASELINE), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
            }
        }
        if (internalTemperature != null) {
            // The three-space gap is added only when an external part precedes this one, so an
            // internal-only line starts directly with its icon.
            if (externalTemperature != null) builder.append("   ")
            // start is taken after the gap, so the span lands on the two-char thermometer emoji.
            // For example, if the first part and gap together take 10 chars, the span covers 10 to
            // 12.
            val start = builder.length
            builder.append("🌡  " + internalTemperature.toCustomString() + "°")
            AppCompatResources.getDrawable(context, R.drawable.temperature)?.let { drawable ->
                tintDrawable(R.color.textColorPrize, context, drawable)?.let {
                    val size = context.resources.getDimensionPixelSize(R.dimen.info_bar_icon_size)
                    // The thermometer icon is drawn at half the width and full height of the icon
                    // size.
                    it.setBounds(0, 0, size / 2, size)
                    builder.setSpan(ImageSpan(it, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ImageSpan.ALIGN_CENTER else ImageSpan.ALIGN_BASELINE), start, start + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
            }
        }
        // Returns null when both temperatures are null, because the builder then stays empty.
        return SpannableString.valueOf(builder).takeIf { it.isNotBlank() }
    }

    /**
     * Collects everything the car screen shows for one car into a VehicleProfile and fills in its
     * command rows and image. preferAppCache is passed to the profile inverted.
     * checkValueIsCurrent enables greying of stale timestamps. preciseVoltage picks formatCurrency
     * over formatDecimal for the voltage.
     */
    fun createCarInfo(carViewModel: CarModel?, carsViewModel: CarPropertiesModel?, carCapabilities: CarCapabilities?, carDetail: CarDetailModel?, carPrivateSettings: PrivateSettingModel?, preferAppCache: Boolean, checkValueIsCurrent: Boolean, preciseVoltage: Boolean, dashboardViewModel: DashboardViewModel?
    ): VehicleProfile {
        // Without a properties record, the id falls back to 0 and the state for id 0 is requested
        // from the store.
        val carId = carsViewModel?.carId ?: 0L
        val parameterValues = realtimeDataProvider.getOrCreateState(carId)

        // Starts as a comma-joined list of problems (locked, not closed, open doors, open trunk,
        // tire pressure). The ride and charging branches below may replace it entirely.
        var carStateText: CharSequence? = StringBuilder()
            .apply {
                // Uses a raw numeric resource id as written, not an R.string constant.
                if (parameterValues.locked == TriState.TRUE) appendDelimited(localization.getTextResource(2131951873), ", ")
                if (parameterValues.closed == TriState.FALSE) appendDelimited(localization.getTextResource(R.string.text_unclosed), ", ")
                if (parameterValues.doorsState?.doorsOpen() == true) appendDelimited(localization.getTextResource(R.string.text_unclosed_doors), ", ")
                if (parameterValues.doorsState?.trunk == TriState.TRUE) appendDelimited(localization.getTextResource(R.string.text_unclosed_trunk), ", ")
                val tires = parameterValues.tires
                // The tire warning is added once if any of the four tires reports TRUE.
                if (tires != null && (tires.frontLeft == TriState.TRUE || tires.rearLeft == TriState.TRUE || tires.frontRight == TriState.TRUE || tires.rearRight == TriState.TRUE)) appendDelimited(localization.getTextResource(R.string.text_tire_pressure_exceeded), ", ")
            }

        // parkingMode holds only when chargingFlag is exactly 1. It later switches the status
        // text, hides the map point and changes the status icon.
        val parkingMode = parameterValues.chargingFlag == 1L
        val keylessEnabled = parameterValues.keyless == FeatureState.ENABLED

        var carStateIconColor: Int? = null
        var carStateIconId: Int? = null
        var showKeyOffState = false
        var showNotLockedState = false
        // The branches are checked in priority order: driving, quick charging, charging session,
        // ride allowed, emergency mode, then the problem list, then the fallback cases. The first
        // match sets the text, icon and color, so a problem list is discarded whenever an earlier
        // branch applies.
        if (parameterValues.rideMode == RideMode.DRIVING) {
            carStateIconId = R.drawable.car_ignition
            carStateIconColor = R.color.textColor
            // The range is rounded to a whole number before formatting; for example, 123.6 is
            // passed as "124" together with the km unit text. A null range falls back to the
            // default string, which has no number.
            carStateText = parameterValues.remainingRange?.let {
                localization.getFormattedString(if (keylessEnabled) R.string.text_keyless_ignition else R.string.text_ignition_on, it.roundToInt().toString(), localization.getTextResource(R.string.text_km))
            } ?: localization.getTextResource(if (keylessEnabled) R.string.text_keyless_ignition_default else R.string.text_ignition_on_default)
        } else if (parameterValues.quickCharging == TriState.TRUE) {
            carStateIconId = R.drawable.temperature
            carStateIconColor = R.color.textColor
            carStateText = localization.getTextResource(R.string.text_quick_charging)
        } else if (parameterValues.chargingSession() == TriState.TRUE) {
            carStateIconId = R.drawable.temperature
            carStateIconColor = R.color.textColor
            carStateText = localization.getTextResource(R.string.text_charging_session_not_started)
        } else if (parameterValues.rideStatus == RideStatus.RIDE_ALLOWED) {
            carStateIconId = R.drawable.car_ignition
            carStateIconColor = R.color.textColor
            carStateText = localization.getTextResource(R.string.text_unlocked_multiple_tenants)
        } else if (parameterValues.rideStatus == RideStatus.EMERGENCY_MODE) {
            carStateIconId = R.drawable.car_ignition
            carStateIconColor = R.color.textColor
            carStateText = localization.getTextResource(R.string.text_unlocked_emergency_mode)
        } else if (!(carStateText.isNullOrBlank())) {
            carStateIconId = R.drawable.keypad
            carStateIconColor = R.color.textColorPrize
        } else {
            // With no problems listed, one of three outcomes remains: the key-off state, the
            // not-locked state, or no state at all.
            val doorsState = parameterValues.doorsState
            val tires = parameterValues.tires
            // Everything is closed and locked but riding is still forbidden
            if (doorsState != null && !doorsState.anyOpen() &&
                tires != null &&
                (tires.frontLeft != TriState.TRUE) &&
                (tires.rearLeft != TriState.TRUE) &&
                (tires.frontRight != TriState.TRUE) &&
                (tires.rearRight != TriState.TRUE) &&
                (parameterValues.closed == TriState.TRUE) &&
                (parameterValues.locked == TriState.FALSE) &&
                (parameterValues.rideStatus == RideStatus.RIDE_FORBIDDEN)
            ) {
                // Within the key-off case, the text depends on the lock feature being ENABLED
                // while the service state is not SERVICE_MODE; otherwise the other text is used.
                if ((parameterValues.lockFeatureState() == FeatureState.ENABLED) &&
                    (parameterValues.serviceMode != ServiceState.SERVICE_MODE)
                ) {
                    carStateText = localization.getTextResource(R.string.text_insurance_payment_not_made)
                } else {
                    carStateText = localization.getTextResource(R.string.text_un_charged_battery)
                }
                carStateIconId = R.drawable.key_off
                // The color is given as a raw numeric resource id.
                carStateIconColor = 2131034188
                // The flag is passed on so the profile can show its key-off presentation.
                showKeyOffState = true
            } else if ((parameterValues.rideMode == RideMode.NO_RIDE) ||
                (parameterValues.rideMode == RideMode.ENGINE_OFF)
            ) {
                // Applies when the checks above fail and rideMode is NO_RIDE or ENGINE_OFF.
                carStateText = localization.getTextResource(R.string.text_not_locked)
                carStateIconId = R.drawable.lock_off
                carStateIconColor = R.color.textColor
                showNotLockedState = true
            } else {
                // With all three cleared, the state text later becomes "--" and the profile gets
                // no state icon or color.
                carStateText = null
                carStateIconColor = null
                carStateIconId = null
            }
        }

        // The first matching problem decides the icon, all problems are listed in the text
        val carStateErrorText = StringBuilder()
        // The error area is independent of the state area above. The first matching check fixes
        // the icon and color, and every matching check adds its text. For example,
        // TURNED_ON_REMOTELY together with SERVICE_MODE gives the temperature icon and lists both
        // texts.
        var carStateErrorIconId: Int? = null
        var carStateErrorIconColor: Int? = null
        if ((parameterValues.remoteStart == RemoteStartState.TURNED_ON_REMOTELY) || parameterValues.remoteStart == RemoteStartState.TURNED_ON_REMOTELY_NOT_RUNNING) {
            carStateErrorIconId = R.drawable.temperature
            carStateErrorIconColor = R.color.textColor
            carStateErrorText.appendDelimited(localization.getTextResource(R.string.text_turned_on_remotely), ", ")
        }
        // remoteStart holds one value, so at most one of the two remote start checks adds text.
        if (parameterValues.remoteStart == RemoteStartState.TURNED_ON_LOCALLY) {
            if (carStateErrorIconId == null) {
                carStateErrorIconId = R.drawable.temperature
                carStateErrorIconColor = R.color.textColor
            }
            carStateErrorText.appendDelimited(localization.getTextResource(R.string.text_turned_on_locally), ", ")
        }
        // A disconnected car action gets the xuv_off icon only if no remote start icon was set
        // before.
        if (parameterValues.carAction == CarAction.DISCONNECTED) {
            if (carStateErrorIconId == null) {
                carStateErrorIconId = R.drawable.xuv_off
                carStateErrorIconColor = R.color.not_available
            }
            carStateErrorText.appendDelimited(localization.getTextResource(R.string.text_disconnected_devices), ", ")
        }
        // SERVICE_MODE and IMMOBILIZED exclude each other here, so at most one of them adds text.
        if (parameterValues.serviceMode == ServiceState.SERVICE_MODE) {
            if (carStateErrorIconId == null) {
                carStateErrorIconId = R.drawable.tools
                carStateErrorIconColor = R.color.textColorPrize
            }
            carStateErrorText.appendDelimited(localization.getTextResource(R.string.text_service_mode_on), ", ")
        } else if (parameterValues.serviceMode == ServiceState.IMMOBILIZED) {
            if (carStateErrorIconId == null) {
                carStateErrorIconId = R.drawable.lock
                // pinState FALSE selects the not-available color and the PIN text. Any other
                // value, including null or UNKNOWN, selects thirdPrize and the tablet text.
                carStateErrorIconColor = if (parameterValues.pinState == TriState.FALSE) R.color.not_available else R.color.thirdPrize
            }
            carStateErrorText.appendDelimited(localization.getTextResource(if (parameterValues.pinState == TriState.FALSE) R.string.text_blocked_by_pin else R.string.text_blocked_by_tablet), ", ")
        }

        // Capitalises the first char using the app's locale and leaves the rest as is. A null
        // state text stays null.
        val stateText = carStateText?.toString()?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(appBridge.locale()) else it.toString() }
        val errorText = carStateErrorText.toString().replaceFirstChar { if (it.isLowerCase()) it.titlecase(appBridge.locale()) else it.toString() }

        val carStateDate = StringBuilder()
        // timestampSeconds is converted to milliseconds. The millisecond timestamp from the store
        // takes precedence over the properties record's dataTime.
        val dealDate = parameterValues.timestampSeconds()?.let { Date(it.toLong() * 1000L) }
        val dataDate = (parameterValues.timestampMillis ?: carsViewModel?.dataTime?.time)?.let { Date(it.toLong()) }
        // Picks the later of the two dates, counting a missing one as 0 ms, so the present one
        // wins. On a tie the data date is chosen. For example, deal 1 000 000 ms and data 999 000
        // ms gives the deal date.
        val stateDate = if ((dealDate?.time ?: 0L) <= (dataDate?.time ?: 0L)) dataDate else dealDate
        val carStateColor: Int
        if (stateDate != null) {
            // The date is prefixed only when the timestamp is more than 20 hours old; newer
            // timestamps show the time alone.
            if (stateDate.before(Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -20) }.time)) {
                carStateDate.append(stateDate.formatDate())
                carStateDate.append(" ")
            }
            // The greyed color applies only when checkValueIsCurrent is set and the timestamp is
            // more than 70 minutes old.
            carStateColor = if (checkValueIsCurrent && stateDate.before(Calendar.getInstance().apply { add(Calendar.MINUTE, -70) }.time)) R.color.not_available else R.color.textColorPrize
            carStateDate.append(stateDate.formatTime())
        } else {
            // With no timestamp, carStateDate stays empty and later becomes "--".
            carStateColor = R.color.textColorPrize
        }

        val dataFromDataBase = (parameterValues.fuelLevel != null)
        val parametersFromCorrectDevice = (parameterValues.evBatteryLevel != null)
        // combinedDrive holds when both a fuel level and an EV battery level are present. In that
        // layout, the battery, fuel and EV sections put their numeric value into the label slot
        // instead of a label text.
        val combinedDrive = dataFromDataBase && parametersFromCorrectDevice

        val carBatteryLabelText = SpannableStringBuilder()
        val carBatteryValueText = SpannableStringBuilder()
        // Without combinedDrive, the label is the battery text and the value is the formatted
        // voltage with " V".
        parameterValues.voltage?.let { voltage ->
            if (combinedDrive) carBatteryLabelText.append(if (preciseVoltage) voltage.formatCurrency() else voltage.formatDecimal()).append(" V")
            else {
                carBatteryLabelText.append(localization.getTextResource(R.string.text_battery))
                carBatteryValueText.append(if (preciseVoltage) voltage.formatCurrency() else voltage.formatDecimal()).append(" V")
            }
        } ?: carBatteryLabelText.append(localization.getTextResource(R.string.text_battery))
        // Thresholds: a percent of 25 or less gives thirdPrize, 26 to 40 gives not_available, and
        // anything above 40 or null uses the default color. For example, 30 gives not_available.
        val batteryStatePercent: Int? = batteryVoltageConverter.toPercent(parameterValues.voltage)
        val batteryStateColor: Int = when {
            batteryStatePercent == null -> R.color.text_color_default
            (batteryStatePercent <= 25) -> R.color.thirdPrize
            (batteryStatePercent <= 40) -> R.color.not_available
            else -> R.color.text_color_default
        }
        // The car action appends one more item to the battery value with " | " as separator. Only
        // IS_CHARGING uses the computed percent, shown as "--" when it is null.
        when (parameterValues.carAction) {
            CarAction.IS_CHARGING -> carBatteryValueText.appendSpan(context, SpannableString.valueOf(batteryStatePercent?.let { "$it %" } ?: "--"), " | ", batteryStateColor)
            CarAction.PLANNED_CHARGING -> carBatteryValueText.appendText(context, SpannableString.valueOf(localization.getTextResource(R.string.text_planned_charging)), " | ")
            CarAction.PLANNED_CHARGING_AT -> carBatteryValueText.appendText(context, SpannableString.valueOf(localization.getTextResource(R.string.text_planned_charging_at)), " | ")
            CarAction.FRONT_CHARGING_STARTED -> carBatteryValueText.appendSpan(context, SpannableString.valueOf(localization.getTextResource(R.string.text_front)), " | ", R.color.thirdPrize)
            CarAction.BACK_CHARGING_STARTED -> carBatteryValueText.appendSpan(context, SpannableString.valueOf(localization.getTextResource(R.string.text_back)), " | ", R.color.thirdPrize)
            else -> {}
        }

        val carFuelLabelText = SpannableStringBuilder()
        val carFuelValueText = SpannableStringBuilder()
        val carFuelOutputText = SpannableStringBuilder()
        val carFuelRangeText = SpannableStringBuilder()
        // The capacity is truncated to whole units by toLong before becoming text.
        val carFuelCapacity: String? = carDetail?.fuelCapacity?.toLong()?.toString()
        // fuelDistanceShown is true when a fuel level exists and null otherwise; only the null
        // case is used below.
        val fuelDistanceShown = parameterValues.fuelLevel?.let {
            val fuelLiters = it.toDouble()
            // With a known capacity, the fuel text is the filled percent. For example, 30 l of 50
            // l gives "60 %" and the range text "30 l / 50 l". Without a capacity, both show the
            // litres alone, such as "30 l".
            val fuelText = carDetail?.fuelCapacity?.let { litres ->
                carFuelRangeText.append("${fuelLiters.roundToInt()} l / ${litres.roundToInt()} l")
                (fuelLiters / litres * 100.0).roundToLong().toString() + " %"
            } ?: run {
                carFuelRangeText.append("${fuelLiters.roundToInt()} l")
                fuelLiters.roundToLong().toString() + " l"
            }

            val consumption = carDetail?.fuelConsumption ?: 0.0
            // Consumption is taken per 100 km, so the range is litres / consumption × 100. For
            // example, 30 l at 6.0 gives 500 km. A zero, negative or missing consumption gives
            // null, which is shown as "--".
            val theoreticalDistance: Long? = if (consumption <= 0.0) null else (fuelLiters / consumption * 100.0).roundToLong()
            // A range of 50 km or less is colored thirdPrize, 51 to 100 km not_available, and
            // longer or unknown ranges the default.
            val fuelRangeColor: Int = when {
                theoreticalDistance == null -> R.color.text_color_default
                theoreticalDistance <= 50L -> R.color.thirdPrize
                theoreticalDistance <= 100L -> R.color.not_available
                else -> R.color.text_color_default
            }
            // In the combined layout, the label carries the fuel figure and the value holds only
            // the km span, with an empty separator.
            if (combinedDrive) {
                carFuelLabelText.append(fuelText)
                carFuelValueText.appendSpan(context, SpannableString.valueOf("${theoreticalDistance ?: "--"} km"), "", fuelRangeColor)
            } else {
                carFuelLabelText.append(carDetail?.fuelName ?: localization.getTextResource(R.string.text_fuel))
                carFuelValueText.append(fuelText)
                carFuelValueText.appendSpan(context, SpannableString.valueOf("${theoreticalDistance ?: "--"} km"), " | ", fuelRangeColor)
            }
            // The output text always starts with the fuel name or the default fuel text, followed
            // by the range when it is known.
            carFuelOutputText.append(carDetail?.fuelName ?: localization.getTextResource(R.string.text_fuel))
            theoreticalDistance?.let { carFuelOutputText.appendText(context, SpannableString.valueOf("$it km"), " | ") }
            true
        }
        // "--" is set only when neither a fuel level nor an EV level is present.
        if (fuelDistanceShown == null && !parametersFromCorrectDevice) carFuelValueText.append("--")

        val carFillingLabelText = SpannableStringBuilder()
        val carFillingValueText = SpannableStringBuilder()
        val carFillingOutputText = SpannableStringBuilder()
        val carFillingRangeText = SpannableStringBuilder()
        // The EV section mirrors the fuel section, using the EV battery level as a whole percent.
        parameterValues.evBatteryLevel?.let {
            val level = it.toLong()
            val percent = "$level %"
            val rangeMax = carDetail?.vehicleBatteryRangeMax ?: 0.0
            // Distance is the level's share of the maximum range. For example, 80 % of 400 gives
            // 320 km. A zero or missing maximum gives null, which is shown as "--".
            val distance: Long? = if (rangeMax <= 0.0) null else (level / 100.0 * rangeMax).roundToLong()
            if (combinedDrive) {
                carFillingLabelText.append(percent)
                carFillingValueText.append("${distance ?: "--"} km")
            } else {
                // The label uses a raw numeric resource id; the same id is the fallback at the
                // label's final assignment.
                carFillingLabelText.append(localization.getTextResource(2131951834))
                carFillingValueText.append(percent)
                carFillingValueText.appendText(context, SpannableString.valueOf("${distance ?: "--"} km"), " | ")
            }
            carFillingOutputText.append(percent)
            // The current distance goes in first, and the maximum range is appended after it with
            // " / " as separator, so both together read as current over maximum.
            distance?.formatDistanceLong()?.let {
                carFillingRangeText.appendText(context, SpannableString.valueOf(it), " / ")
            }
        }
        // This runs even without an EV level, in which case the range text holds only the maximum.
        carDetail?.vehicleBatteryRangeMax?.formatDistance()?.let {
            carFillingRangeText.appendText(context, SpannableString.valueOf(it), " / ")
        }
        // An active charge adds the planned-charging text to the EV output.
        if (parameterValues.chargingActive == TriState.TRUE) carFillingOutputText.appendText(
            context,
            SpannableString.valueOf(localization.getTextResource(R.string.text_planned_charging_at)),
            " | "
        )

        // A take-over request from either the properties or the model record disables the commands
        // built with !takeOverRequested.
        val takeOverRequested = carsViewModel?.requestTakeOver == true || carViewModel?.requestTakeOver == true
        // The connection state is read once here and passed to every capability check below, so
        // the offered commands follow the connection at this moment.
        val isConnected = bluetoothProvider.bleManager.connectionState.get() == ConnectionState.CONNECTED
        // The external temperature is shown only when the capability allows it; the internal
        // temperature is always passed.
        val canDashboard = carCapabilities?.supportsTemperature(isConnected) == true
        val carStateTemperatureText: SpannableString? = buildTemperatureText(
            if (canDashboard) parameterValues.externalTemperature() else null,
            parameterValues.internalTemperature()
        )

        val carOutputTemperatureText = SpannableStringBuilder()
        // The branches are checked in order: 75 or more gives thirdPrize, 60 to 74 not_available,
        // 15 or less thirdPrize, 31 to 59 the default color, and 16 to 30 not_available. For
        // example, 20 gives not_available and 50 the default color.
        parameterValues.auxiliaryPercent()?.let {
            val percent = it.toLong()
            carOutputTemperatureText.appendSpan(context, SpannableString.valueOf("$percent %"), "",
                when {
                    percent >= 75L -> R.color.thirdPrize
                    percent >= 60L -> R.color.not_available
                    percent <= 15L -> R.color.thirdPrize
                    percent > 30L -> R.color.text_color_default
                    else -> R.color.not_available
                }
            )
        }

        val carDashboardLabelText = SpannableStringBuilder()
        // A fuel percent of 25 or less is colored thirdPrize, 26 to 40 not_available, and above 40
        // the default.
        parameterValues.fuelPercent?.let {
            val percent = it.toLong()
            carDashboardLabelText.appendSpan(context, SpannableString.valueOf("$percent %"), "",
                when {
                    percent <= 25L -> R.color.thirdPrize
                    percent > 40L -> R.color.text_color_default
                    else -> R.color.not_available
                }
            )
        }
        // Maps the percent to a battery drawable: above 80 gives battery_100, 61 to 80 battery_80,
        // 41 to 60 battery_60, 26 to 40 battery_40, and 25 or less battery_20. A null percent
        // later becomes icon 0.
        val carDashboardResource: Int? = parameterValues.fuelPercent?.let {
            val percent = it.toLong()
            when {
                percent > 80L -> R.drawable.battery_100
                percent > 60L -> R.drawable.battery_80
                percent > 40L -> R.drawable.battery_60
                percent > 25L -> R.drawable.battery_40
                else -> R.drawable.battery_20
            }
        }

        // Outside parking mode, the status text is the location's address, else coordinates
        // formatted through addressProvider.formatAddress via letBoth, else "--". In parking mode,
        // keyless selects the park-point text.
        val carStatusText: CharSequence = if (!parkingMode) {
            parameterValues.location?.address()
                ?: letBoth(parameterValues.location?.latitude(), parameterValues.location?.longitude(), addressProvider::formatAddress)
                ?: "--"
        } else if (keylessEnabled) localization.getTextResource(R.string.text_park_point)
        else localization.getTextResource(R.string.text_parking)

        val carOutput: String? = carDetail?.fuelConsumption?.formatDecimal()
        val carRange: String? = carDetail?.vehicleBatteryRangeMax?.roundToLong()?.toString()
        val carBatteryCapacity: String? = carDetail?.vehicleBatteryCapacity?.formatDecimal()
        val carEv: String? = if (carBatteryCapacity != null) "$carBatteryCapacity kWh" else null
        val carMark: String? = carDetail?.getSingleLineName(carViewModel) ?: carViewModel?.singleLineName
        val carTitle: String? = carViewModel?.title
        val carModel: String? = carViewModel?.subtitle
        val carFullName: String? = carDetail?.fullModelName ?: carViewModel?.fullModelName
        val carRegistration: String? = carDetail?.registrationId ?: carViewModel?.registrationId
        // The map point is always null in parking mode.
        val carLatLng: GeoPoint? = if (parkingMode) null else
            letBoth(parameterValues.location?.latitude(), parameterValues.location?.longitude()) { latitude, longitude ->
                GeoPoint(latitude, longitude)
            }
        val carParkLabel: String? = carDetail?.parkingPlaceName
        val carParkNumber: String? = carDetail?.parkingSpace
        val carParkLatLng: GeoPoint? = letBoth(carDetail?.parkingPlaceGps?.latitude(), carDetail?.parkingPlaceGps?.longitude()) { latitude, longitude ->
            GeoPoint(latitude, longitude)
        }
        // The parking icon is used only when neither parkingMode nor keylessEnabled holds; every
        // other case uses park_car_point.
        val carStatusResource: Int = if (!parkingMode && !keylessEnabled) R.drawable.parking else R.drawable.park_car_point
        val carDriverText: String = parameterValues.driver() ?: "--"
        // Each builder that stayed blank falls back to a default label, null, or "--", so the
        // profile never receives an empty builder for these fields.
        val carFuelLabel: CharSequence = carFuelLabelText.takeIf { it.isNotBlank() } ?: localization.getTextResource(R.string.text_fuel)
        val carFuelValue: SpannableStringBuilder? = carFuelValueText.takeIf { it.isNotBlank() }
        val carFuelOutput: SpannableString? = carFuelOutputText.takeIf { it.isNotBlank() }?.let { SpannableString.valueOf(it) }
        val carFuelRange: SpannableString? = carFuelRangeText.takeIf { it.isNotBlank() }?.let { SpannableString.valueOf(it) }
        carDetail?.fuelName
        val carFillingLabel: CharSequence = carFillingLabelText.takeIf { it.isNotBlank() } ?: localization.getTextResource(2131951834)
        val carFillingValue: SpannableStringBuilder? = carFillingValueText.takeIf { it.isNotBlank() }
        val carFillingOutput: SpannableString? = carFillingOutputText.takeIf { it.isNotBlank() }?.let { SpannableString.valueOf(it) }
        val carFillingRange: SpannableString? = carFillingRangeText.takeIf { it.isNotBlank() }?.let { SpannableString.valueOf(it) }
        // The charging color is given as a raw numeric resource id.
        val carFillingColor: Int = if (parameterValues.chargingActive == TriState.TRUE) 2131034188 else R.color.textColorPrize
        val carTemperatureLevel: SpannableString? = carOutputTemperatureText.takeIf { it.isNotBlank() }?.let { SpannableString.valueOf(it) }
        val carBatteryLabel: CharSequence = carBatteryLabelText.takeIf { it.isNotBlank() } ?: localization.getTextResource(R.string.text_battery)
        val carBatteryValue: CharSequence = carBatteryValueText.takeIf { it.isNotBlank() }?.let { SpannableString.valueOf(it) } ?: "--"
        val carDashboardIcon: Int = carDashboardResource ?: 0
        val carDashboardLabel: SpannableString? = carDashboardLabelText.takeIf { it.isNotBlank() }?.let { SpannableString.valueOf(it) }
        val nonExclusiveMissing = !(carCapabilities?.hasCapability("nonExclusive", isConnected) == true)
        val closed = parameterValues.closed
        // closedState is null when closed is missing or UNKNOWN, and otherwise true only for TRUE.
        val closedState: Boolean? = if (closed != null && closed != TriState.UNKNOWN) closed == TriState.TRUE else null
        val carStateDateText: String = carStateDate.takeIf { it.isNotBlank() }?.toString() ?: "--"
        val carStateDisplayText: CharSequence = stateText?.takeIf { it.isNotBlank() }?.let { SpannableString.valueOf(it) } ?: "--"
        val carStateErrorDisplay: SpannableString? = errorText.takeIf { it.isNotBlank() }?.let { SpannableString.valueOf(it) }
        val driving = parameterValues.rideMode == RideMode.DRIVING
        val remoteClimateEnabled = parameterValues.remoteClimate == FeatureState.ENABLED
        val boxInfo = carViewModel?.boxInfo
        val connectionState = bluetoothProvider.bleManager.connectionState.get()
        // The icon ids are raw numeric resource ids chosen for connected, connecting and all other
        // states.
        val bluetoothIcon: Int = if (connectionState == ConnectionState.CONNECTED) 2131165376 else if (connectionState == ConnectionState.CONNECTING) 2131165377 else 2131165375
        // Every state except DISCONNECTED, including connecting, uses the first color.
        val bluetoothColor: Int = if (connectionState != ConnectionState.DISCONNECTED) 2131034167 else R.color.textColorPrize

        val customerType = carViewModel?.customerType
        // The customer type selects one of three logbook addresses: "CAR", "CAR 2", and every
        // other value, including null.
        val carLogBook = if (customerType == "CAR") "https://oldcar.vehiclerent.example/#/routes" else if (customerType == "CAR 2") "https://car.vehiclerent.example/logbook"
        else "https://fleet.vehiclerent.example/logbook"
        // Customers of type "CAR" get an empty query; all others get the car id with a mode
        // parameter.
        val carAddCost = if (carViewModel?.customerType == "CAR") "" else "?idCar=$carId&mod=cost"
        val carAddOdometer =
            if (carViewModel?.customerType == "CAR") "" else "?idCar=$carId&mod=corr"
        favoritesProvider.isCarFavorite(carId)
        // Customer type "CAR" turns off the logbook; type "CAR 2" keeps it but, like "CAR", cannot
        // create.
        val carLogBookEnabled = carViewModel?.customerType != "CAR"
        val carTransportEnabled = carDetail?.canTransport == true
        val carCreateEnabled =
            carViewModel?.customerType != "CAR" && carViewModel?.customerType != "CAR 2"
        val editOdometerEnabled = carDetail?.canCorrectLogBook == true
        val editFuelCostEnabled = carDetail?.canEdit == true
        val carCorporateCar = carViewModel?.customerType == "CAR"
        val carRequestPrivateEnabled = carDetail?.canPrivate == true
        val helpChatLink = carDetail?.chatLink
        val adminPhone = carDetail?.adminPhone
        val carPrivateSha = carPrivateSettings?.isPrivate
        val carMyPrivateSha = carPrivateSettings?.isMyPrivate
        val carTransporting = carsViewModel?.transporting == true
        // This flag is set from chargingActive.
        val carUnlockedMultipleTenants = parameterValues.chargingActive == TriState.TRUE
        val carDiagnosticInfoText = buildDetailText(parameterValues)
        val dashboardRange = parameterValues.getRangesSum()?.formatDistance()
        val carImageHash = carDetail?.externalHash ?: carViewModel?.externalHash
        // The image address is built only when a hash is present, with the detail record's hash
        // taking precedence over the model's.
        val carImageUri = carImageHash?.let { hash -> imageUrl("https://mobile.telematics.example/api/v2.1/image/hash/" + hash + "?maxSize=false") }
        val dashboardConsumption = carOutput + " l/100km"
        val commandsNonExclusive = !(carCapabilities?.hasCapability("nonExclusive", isConnected) == true)
        val menuLinks = carDetail?.menuLinks
        // The constructor is positional, so the argument order must match VehicleProfile's
        // parameters exactly. Note that preferAppCache is passed negated.
        val vehicleProfile = VehicleProfile(
            carId, carMark, carTitle, carModel, carFullName, carRegistration, carLatLng, carParkLabel,
            carParkNumber, carParkLatLng, carStatusText, carStatusResource, carDriverText, carFuelLabel,
            carFuelValue, carFuelOutput, carFuelRange, carFuelCapacity, carFillingLabel, carFillingValue,
            carFillingOutput, carFillingRange, carEv, carFillingColor, carTemperatureLevel, carBatteryLabel,
            carBatteryValue, carDashboardLabel, carDashboardIcon, !preferAppCache, nonExclusiveMissing,
            takeOverRequested, closedState, carStateDateText, carStateColor, carStateDisplayText,
            carStateIconId, carStateIconColor, carStateErrorDisplay, carStateErrorIconId,
            carStateErrorIconColor, carStateTemperatureText, driving, remoteClimateEnabled, boxInfo,
            carCapabilities, bluetoothIcon, bluetoothColor, showKeyOffState, showNotLockedState,
            carLogBook, carAddCost, carAddOdometer, carLogBookEnabled, carTransportEnabled,
            carCreateEnabled, editOdometerEnabled, editFuelCostEnabled, commandsNonExclusive,
            carCorporateCar, parkingMode, carRequestPrivateEnabled, helpChatLink, adminPhone,
            carPrivateSha, carMyPrivateSha, carTransporting, carUnlockedMultipleTenants,
            carDiagnosticInfoText, dashboardRange, dashboardConsumption, carOutput, carRange,
            carBatteryCapacity, carImageUri, menuLinks
        )

        // Commands are collected in a fixed order and reversed after the last one, so the command
        // added last is shown first. For example, with trunk and engine capabilities, START_ENGINE
        // leads.
        val rowContentList = ArrayList<RowContent>()
        if (carCapabilities?.canTurnOnLights(isConnected) == true) {
            rowContentList.add(
                RowContent(
                    localization.getTextResource(R.string.text_show_vehicle_position),
                    CarCommand.TURN_ON_LIGHTS
                )
            )
        }
        // The horn command needs both the horn and the warning lights capability. The second check
        // can call carCapabilities directly because the first one proved it non-null.
        if (carCapabilities?.hasCapability("CmdHorn", isConnected) == true && carCapabilities.hasCapability("CmdWarningLights", isConnected)) {
            rowContentList.add(
                RowContent(
                    localization.getTextResource(R.string.text_warning_hod),
                    CarCommand.HONK
                )
            )
        }
        // This and the other entries built with !takeOverRequested are disabled while a take-over
        // is requested.
        if (carCapabilities?.canOpenCloseTrunk(isConnected) == true) {
            rowContentList.add(
                RowContent(
                    localization.getTextResource(R.string.text_open_close_trunk),
                    CarCommand.OPEN_CLOSE_TRUNK,
                    !takeOverRequested
                )
            )
        }
        if (carCapabilities?.canReleaseTrunk(isConnected) == true) {
            rowContentList.add(
                RowContent(
                    localization.getTextResource(R.string.text_release_trunk),
                    CarCommand.RELEASE_TRUNK
                )
            )
        }
        if (carCapabilities?.canUnlockTrunk(isConnected) == true) {
            rowContentList.add(
                RowContent(
                    localization.getTextResource(R.string.text_unlock_trunk),
                    CarCommand.UNLOCK_TRUNK
                )
            )
        }
        if (carCapabilities?.hasCapability("CmdTrunkClose", isConnected) == true) {
            rowContentList.add(
                RowContent(
                    localization.getTextResource(R.string.text_close_trunk),
                    CarCommand.CLOSE_TRUNK
                )
            )
        }
        if (carCapabilities?.canOpenTrunk(isConnected) == true) {
            rowContentList.add(
                RowContent(
                    localization.getTextResource(R.string.text_open_trunk),
                    CarCommand.OPEN_TRUNK,
                    !takeOverRequested
                )
            )
        }
        if (carCapabilities?.canOpenRightDoor(isConnected) == true) {
            rowContentList.add(
                RowContent(
                    localization.getTextResource(R.string.text_open_right_door),
                    CarCommand.OPEN_RIGHT_DOOR
                )
            )
        }
        if (carCapabilities?.canOpenLeftDoor(isConnected) == true) {
            rowContentList.add(
                RowContent(
                    localization.getTextResource(R.string.text_open_left_door),
                    CarCommand.OPEN_LEFT_DOOR
                )
            )
        }
        if (carCapabilities?.canStopHeating(isConnected) == true) {
            rowContentList.add(
                RowContent(
                    localization.getTextResource(
                        R.string.text_turn_off_heating
                    ), CarCommand.STOP_HEATING
                )
            )
        }
        if (carCapabilities?.canStartHeating(isConnected) == true) {
            rowContentList.add(
                RowContent(
                    localization.getTextResource(R.string.text_turn_on_air_conditioning),
                    CarCommand.START_HEATING
                )
            )
        }
        if (carCapabilities?.canCloseWindows(isConnected) == true) {
            rowContentList.add(
                RowContent(
                    localization.getTextResource(R.string.text_close_windows),
                    CarCommand.CLOSE_WINDOWS
                )
            )
        }
        if (carCapabilities?.canOpenWindows(isConnected) == true) {
            rowContentList.add(
                RowContent(
                    localization.getTextResource(R.string.text_open_windows),
                    CarCommand.OPEN_WINDOWS
                )
            )
        }
        // The engine capability adds two entries, and only the start entry is disabled by a
        // take-over request.
        if (carCapabilities?.canControlEngine(isConnected) == true) {
            rowContentList.add(
                RowContent(
                    localization.getTextResource(R.string.text_turn_on_engine),
                    CarCommand.STOP_ENGINE
                )
            )
            rowContentList.add(
                RowContent(
                    localization.getTextResource(R.string.text_run_engine),
                    CarCommand.START_ENGINE,
                    !takeOverRequested
                )
            )
        }
        rowContentList.reverse()

        // Commands are shown two per row
        val rowPositionList = ArrayList<RowState>()
        // Pairs consecutive commands into rows. For example, five commands give the rows (1, 2),
        // (3, 4) and (5, empty). A RowState is created only when a command is there to fill it.
        var carCommandView: RowState? = null
        for (rowContent in rowContentList) {
            if (carCommandView == null) carCommandView = RowState(vehicleProfile, dashboardViewModel)
            if (carCommandView.first != null) {
                carCommandView.second = rowContent
                rowPositionList.add(carCommandView)
                carCommandView = null
            } else {
                carCommandView.first = rowContent
            }
        }
        // Adds the last half-filled row when the count is odd; an even count leaves carCommandView
        // null here.
        if (carCommandView != null && carCommandView.first != null) rowPositionList.add(carCommandView)

        // The rows are attached after the profile exists because each RowState is constructed with
        // that profile.
        vehicleProfile.setCommandRows(rowPositionList)

        // Only an existing, non-empty cached file updates carImage; otherwise the image is left as
        // the profile set it up.
        val carImageFile = vehicleProfile.getImageFile(context, false)
        if (carImageFile != null) {
            if (carImageFile.exists() && carImageFile.length() > 0L) {
                val carImageFileUri = Uri.fromFile(carImageFile)
                vehicleProfile.carImage.update(carImageFileUri)
            }
        }

        return vehicleProfile
    }

    /**
     * Picks the first model whose carId matches the properties record. A null list or no match
     * passes null as the model, and createCarInfo then uses only the other records.
     */
    fun findAndCreateCarInfo(carViewModel: List<CarModel>?, carsViewModel: CarPropertiesModel?, carCapabilities: CarCapabilities?, carDetail: CarDetailModel?, carPrivateSettings: PrivateSettingModel?, preferAppCache: Boolean, checkValueIsCurrent: Boolean, preciseVoltage: Boolean, dashboardViewModel: DashboardViewModel?
    ): VehicleProfile = createCarInfo(carViewModel?.firstOrNull { carsViewModel?.carId == it.carId }, carsViewModel, carCapabilities, carDetail, carPrivateSettings, preferAppCache, checkValueIsCurrent, preciseVoltage, dashboardViewModel)

    /**
     * Builds one CarView per model and orders the result with sortedItemsForDisplay. The active id
     * comes from the settings, or else from the first car in display order, and it is worked out
     * again for each car.
     */
    fun buildCarList(cars: List<CarModel>, carPageListener: CarsViewModel?
    ): List<CarView> = cars.map { car ->
            val carId = car.carId
            val activeCarId = settingsProvider.activeCarId() ?: cars.sortedCarsForDisplay().firstOrNull()?.carId
            // A car is marked active only when an active id exists and equals its own id; an empty
            // list simply gives an empty result.
            val isActiveCar = activeCarId != null && carId == activeCarId
            val isFavoriteCar = favoritesProvider.isCarFavorite(car.carId)
            CarView(
                car.carId,
                car.singleLineName,
                car.title,
                car.subtitle,
                car.boxInfo,
                isActiveCar,
                car.requestTakeOver == true,
                isFavoriteCar,
                car.externalHash?.let { imageUrl("https://mobile.telematics.example/api/v2.1/image/hash/" + it + "?maxSize=false") },
                car.customerType != "CAR",
                car.customerType != "CAR" && car.customerType != "CAR 2",
                car.menuLinks,
                carPageListener
            )
        }.sortedItemsForDisplay()
}
