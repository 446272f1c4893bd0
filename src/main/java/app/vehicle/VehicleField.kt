package app.vehicle

/**
 * A live value the key box reports: its parameter id in the box's frames, whether the number is
 * signed, and whether every raw value is valid (otherwise the extreme value means "no value").
 */
enum class VehicleField(val code: Int?, val signed: Boolean = false, val range: Range = Range.ALL) {
    RIDE_STATE_ENUM(1),
    ENGINE_RUNNING_BOOLEAN(2),
    RIDE_ENABLED_ENUM(3),
    DOORS_BITWISE(4),
    WINDOWS_BITWISE(5),
    LIGHTS_BITWISE(6),
    LOCKED_BOOLEAN(7),
    ENGINE_ON_BOOLEAN(8),
    BOX_MODE_ENUM(9),
    BATTERY_VOLTAGE_CENTIVOLTS(10, range = Range.LIMITED),
    BATTERY_STATUS_ENUM(11),
    SECURE_BY_APP(12),
    HEART_BEAT(13),
    KEYLESS_ALLOWED(14),
    ENGINE_STARTED_REMOTELY(15),
    HEATING_STATUS(16),
    TEMP_INSIDE_CELSIUS(17, true, Range.LIMITED),
    TEMP_OUTSIDE_CELSIUS(18, true, Range.LIMITED),
    AIR_HUMIDITY_PERCENT(19, range = Range.LIMITED),
    INTERNAL_BATTERY_PERCENT(20, range = Range.LIMITED),
    CURRENT_SPEED_KM_PER_HOUR(21, range = Range.LIMITED),
    KEY_STATUS_BOOLEAN(22),
    IMMOBILIZED_BOOLEAN(23),
    EV_BATTERY_LEVEL_PERCENT(24, range = Range.LIMITED),
    EV_BATTERY_CHARGING_BOOLEAN(25),
    FUEL_VOLUME_LITERS(26, range = Range.LIMITED),
    ENGINE_RPM_NUMBER(27, range = Range.LIMITED),
    ODOMETER_KILOMETERS(28, range = Range.LIMITED),
    PRIVATE_TRIP_ENABLED(29),
    DRIVER_NAME_STRING(30),
    UNKNOWN(null);

    enum class Range(val allValuesValid: Boolean) { ALL(true), LIMITED(false) }

    companion object {
        /** The field with this parameter id, or null. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> find(code: Int): T? = values().firstOrNull { it.code == code } as T?
    }
}
