package app.battery

import kotlin.math.roundToInt

/** Turns the 12 V car battery's voltage into a charge level: 11.8 V is empty, 12.7 V full. */
class BatteryVoltageConverter {
    fun toPercent(voltage: Double?): Int? {
        voltage ?: return null
        return (((voltage - 11.8) / (12.7 - 11.8)) * 100).roundToInt().coerceIn(0, 100)
    }
}
