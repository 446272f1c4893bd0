package app.bluetooth.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.car.model.CarLocation
import app.car.model.CarProperty
import app.vehicle.VehicleField

/** Told on the main thread whenever a car's live values changed. */
interface ParameterListener {
    fun onRefresh()
}

/**
 * Live values of one car: what the key box reported over BLE ([values]) and what the server
 * pushed ([properties], [location], ...), with the time of the last change.
 */
class ParameterValues(val carId: Long) {
    val values = LinkedHashMap<VehicleField, Long?>()
    var properties: List<CarProperty>? = null
    var location: CarLocation? = null
    var hidden: Long? = null
    var isPrivate: Boolean? = null
    var timestampMillis: Long? = null
}

/** Live values per car, with listeners told of every change. */
class ParameterStore(val context: Context) {
    private val states = HashMap<Long, ParameterValues>()
    private val listeners = LinkedHashSet<ParameterListener>()
    private val main = Handler(Looper.getMainLooper())

    @Synchronized
    fun getOrCreateState(carId: Long): ParameterValues = states.getOrPut(carId) { ParameterValues(carId) }

    @Synchronized
    fun addListener(listener: ParameterListener) { listeners.add(listener) }

    @Synchronized
    fun removeListener(listener: ParameterListener) { listeners.remove(listener) }

    /** Stores values the key box sent for [carId]. */
    fun updateValues(carId: Long, update: Map<VehicleField, Long?>) {
        synchronized(this) {
            getOrCreateState(carId).apply { values.putAll(update); timestampMillis = System.currentTimeMillis() }
        }
        notifyListeners()
    }

    /** Stores what the server reported (car properties or a live-data push) for [carId]. */
    fun updateParameters(carId: Long, properties: List<CarProperty>?, location: CarLocation?, hidden: Long?,
                         isPrivate: Boolean?, dataTime: Long?) {
        synchronized(this) {
            getOrCreateState(carId).apply {
                this.properties = properties
                // What the dashboard reads (ParameterValuesState): the properties by VehicleField name.
                values.putAll(serverValues(properties))
                if (location != null) this.location = location
                if (hidden != null) this.hidden = hidden
                if (isPrivate != null) this.isPrivate = isPrivate
                timestampMillis = dataTime ?: System.currentTimeMillis()
            }
        }
        notifyListeners()
    }

    private fun notifyListeners() {
        val current = synchronized(this) { listeners.toList() }
        main.post { current.forEach { it.onRefresh() } }
    }
}
