/*
 * Feeds one car's raw live values into a ParameterStore and checks the status fields the store
 * derives from them, then checks that a car with no values reads as unknown. The store needs an
 * Android context, which Robolectric's application supplies.
 */
package app.bluetooth.service

import app.battery.BatteryVoltageConverter
import app.state.RideMode
import app.state.TriState
import app.vehicle.VehicleField
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J7: the car status the dashboard shows, read from the live values the car reported. */
@RunWith(RobolectricTestRunner::class)
class CarStatusStateTest {
    @Test
    fun liveValuesGiveTheStatus() {
        val store = ParameterStore(RuntimeEnvironment.getApplication())
        // The door value 256 must read as the trunk open and the car not closed, while doorsOpen()
        // stays false.
        store.updateValues(1L, mapOf(
            VehicleField.LOCKED_BOOLEAN to 1L, VehicleField.DOORS_BITWISE to 256L, VehicleField.FUEL_VOLUME_LITERS to 34L,
            VehicleField.BATTERY_VOLTAGE_CENTIVOLTS to 1235L, VehicleField.ENGINE_RUNNING_BOOLEAN to 0L))
        val state = store.getOrCreateState(1L)
        assertEquals(TriState.TRUE, state.locked)
        assertEquals(TriState.FALSE, state.closed)
        assertEquals(TriState.TRUE, state.doorsState!!.trunk)
        assertEquals(false, state.doorsState!!.doorsOpen())
        assertEquals(34L, state.fuelLevel)
        assertEquals(61, BatteryVoltageConverter().toPercent(state.voltage))
        assertEquals(RideMode.NO_RIDE, state.rideMode)
        // Car 2 got no values, so getOrCreateState gives it a fresh state whose locked is UNKNOWN.
        assertEquals(TriState.UNKNOWN, store.getOrCreateState(2L).locked)
    }
}
