package app.bluetooth.service

import android.content.Context
import app.vehicle.VehicleField

/** Live values of one car, as the key box (or a live-data push) last reported them. */
class ParameterValues(val carId: Long) {
    val values = LinkedHashMap<VehicleField, Long?>()
    var timestampMillis: Long? = null
    var location: app.car.model.CarLocation? = null
}

/** Live values per car, with listeners told of every change. */
class ParameterStore(val context: Context) {
    private val states = HashMap<Long, ParameterValues>()
    private val listeners = LinkedHashSet<Any>()

    @Synchronized
    fun getOrCreateState(carId: Long): ParameterValues = states.getOrPut(carId) { ParameterValues(carId) }

    @Synchronized
    fun addListener(listener: Any) { listeners.add(listener) }

    @Synchronized
    fun removeListener(listener: Any) { listeners.remove(listener) }

    /** Stores values the key box sent for [carId] and tells the listeners that are callbacks. */
    fun updateValues(carId: Long, update: Map<VehicleField, Long?>) {
        val state = synchronized(this) {
            getOrCreateState(carId).also { it.values.putAll(update); it.timestampMillis = System.currentTimeMillis() }
        }
        val current = synchronized(this) { listeners.toList() }
        @Suppress("UNCHECKED_CAST")
        current.forEach { (it as? (ParameterValues) -> Unit)?.invoke(state) }
    }
}
