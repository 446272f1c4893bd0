package app.bluetooth.service

import app.car.model.CarLocation
import app.car.model.CarProperty
import app.state.CarAction
import app.state.FeatureState
import app.state.RemoteStartState
import app.state.RideMode
import app.state.RideStatus
import app.state.ServiceState
import app.state.TriState
import app.vehicle.VehicleField
import app.support.decodeStateSet
import state.StateSet8

// The car state the dashboard shows, read from the live values of one car (ParameterValues.values),
// whether the key box or the server (car properties) reported them.

private fun ParameterValues.raw(field: VehicleField): Long? = values[field]

private fun ParameterValues.tri(field: VehicleField): TriState = raw(field)?.let { TriState.fromValue(if (it == 0L) 0 else 1) } ?: TriState.UNKNOWN

private fun ParameterValues.feature(field: VehicleField): FeatureState = when (raw(field)) {
    null -> FeatureState.UNKNOWN
    0L -> FeatureState.DISABLED
    else -> FeatureState.ENABLED
}

/** One tyre flag per position, from a bit field (null when not reported). */
class DoorsState(private val bits: Long?) {
    private fun bit(mask: Long) = bits?.let { if (it and mask != 0L) TriState.TRUE else TriState.FALSE } ?: TriState.UNKNOWN
    val frontLeft get() = bit(1)
    val frontRight get() = bit(2)
    val rearLeft get() = bit(4)
    val rearRight get() = bit(8)
}

val ParameterValues.locked: TriState get() = tri(VehicleField.LOCKED_BOOLEAN)
val ParameterValues.closed: TriState get() = raw(VehicleField.DOORS_BITWISE)?.let { if (it == 0L) TriState.TRUE else TriState.FALSE } ?: TriState.UNKNOWN
/** The eight door positions, two bits each, as decodeStateSet reads them. */
val ParameterValues.doorsState: StateSet8? get() = raw(VehicleField.DOORS_BITWISE)?.let { decodeStateSet(it) }
val ParameterValues.doors: StateSet8? get() = doorsState
/** Tyres with a pressure warning (one bit each: front left 1, front right 2, rear left 4, rear right 8), from the server. */
val ParameterValues.tires: DoorsState? get() = property("TIRE_PRESSURE_BITWISE")?.toDoubleOrNull()?.let { DoorsState(it.toLong()) }
val ParameterValues.chargingFlag: Long? get() = null
val ParameterValues.keyless: FeatureState get() = feature(VehicleField.KEYLESS_ALLOWED)
val ParameterValues.remoteClimate: FeatureState get() = feature(VehicleField.HEATING_STATUS)
fun ParameterValues.lockFeatureState(): FeatureState = feature(VehicleField.SECURE_BY_APP)
val ParameterValues.rideMode: RideMode
    get() = when {
        raw(VehicleField.ENGINE_RUNNING_BOOLEAN)?.let { it != 0L } == true -> RideMode.DRIVING
        raw(VehicleField.ENGINE_ON_BOOLEAN) != null -> RideMode.ENGINE_OFF
        else -> RideMode.NO_RIDE
    }
val ParameterValues.rideStatus: RideStatus?
    get() = when (raw(VehicleField.RIDE_ENABLED_ENUM)) {
        null -> null
        1L -> RideStatus.RIDE_ALLOWED
        2L -> RideStatus.EMERGENCY_MODE
        else -> RideStatus.RIDE_FORBIDDEN
    }
val ParameterValues.serviceMode: ServiceState
    get() = when {
        raw(VehicleField.IMMOBILIZED_BOOLEAN)?.let { it != 0L } == true -> ServiceState.IMMOBILIZED
        raw(VehicleField.BOX_MODE_ENUM) == 1L -> ServiceState.SERVICE_MODE
        else -> ServiceState.NORMAL
    }
val ParameterValues.pinState: TriState get() = tri(VehicleField.KEY_STATUS_BOOLEAN)
val ParameterValues.remoteStart: RemoteStartState
    get() = when (raw(VehicleField.ENGINE_STARTED_REMOTELY)) {
        null, 0L -> RemoteStartState.OFF
        1L -> if (rideMode == RideMode.DRIVING) RemoteStartState.TURNED_ON_REMOTELY else RemoteStartState.TURNED_ON_REMOTELY_NOT_RUNNING
        else -> RemoteStartState.TURNED_ON_LOCALLY
    }
val ParameterValues.quickCharging: TriState get() = TriState.UNKNOWN
fun ParameterValues.chargingSession(): TriState = TriState.UNKNOWN
val ParameterValues.chargingActive: TriState get() = tri(VehicleField.EV_BATTERY_CHARGING_BOOLEAN)
val ParameterValues.carAction: CarAction? get() = if (chargingActive == TriState.TRUE) CarAction.IS_CHARGING else null
val ParameterValues.remainingRange: Double? get() = null
fun ParameterValues.getRangesSum(): Double? = null
fun ParameterValues.timestampSeconds(): Long? = raw(VehicleField.HEART_BEAT)
val ParameterValues.fuelLevel: Long? get() = raw(VehicleField.FUEL_VOLUME_LITERS)
val ParameterValues.fuelPercent: Long? get() = null
val ParameterValues.evBatteryLevel: Long? get() = raw(VehicleField.EV_BATTERY_LEVEL_PERCENT)
val ParameterValues.voltage: Double? get() = raw(VehicleField.BATTERY_VOLTAGE_CENTIVOLTS)?.let { it / 100.0 }
fun ParameterValues.externalTemperature(): Double? = raw(VehicleField.TEMP_OUTSIDE_CELSIUS)?.toDouble()
fun ParameterValues.internalTemperature(): Double? = raw(VehicleField.TEMP_INSIDE_CELSIUS)?.toDouble()
fun ParameterValues.auxiliaryPercent(): Long? = raw(VehicleField.INTERNAL_BATTERY_PERCENT)
/** The driver's name the server reports for the car (a text, so not among the numeric values). */
fun ParameterValues.driver(): String? = property(VehicleField.DRIVER_NAME_STRING.name)

private fun ParameterValues.property(name: String): String? = properties?.lastOrNull { it.name == name }?.value

/**
 * Stores the car properties the server sent (each named as its VehicleField, with a numeric value)
 * with the car's position, and tells the listeners.
 */
fun ParameterStore.update(carId: Long, properties: List<CarProperty>?, location: CarLocation?, hidden: Long?, isPrivate: Boolean?, timeMillis: Long?) {
    if (location != null) getOrCreateState(carId).location = location
    getOrCreateState(carId).properties = properties
    updateValues(carId, serverValues(properties))
    if (timeMillis != null) getOrCreateState(carId).timestampMillis = timeMillis
}

/** The server's car properties (each named as its VehicleField, a number or "true"/"false") as live values. */
internal fun serverValues(properties: List<CarProperty>?): Map<VehicleField, Long?> {
    val update = LinkedHashMap<VehicleField, Long?>()
    properties?.forEach { p ->
        val field = VehicleField.values().firstOrNull { it.name == p.name } ?: return@forEach
        update[field] = when (p.value) { "true" -> 1L; "false" -> 0L; else -> p.value?.toDoubleOrNull()?.toLong() }
    }
    return update
}
