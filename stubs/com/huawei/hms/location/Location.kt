// Stand-in for Huawei HMS location (com.huawei.hms.location), which is not served: only the
// members the app calls. The device's location comes from Android's LocationManager (GPS).
package com.huawei.hms.location

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.huawei.hmf.tasks.Task

open class LocationCallback {
    open fun onLocationResult(result: LocationResult?) {}
}

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()
}

class LocationRequest {
    var priority = 0; private set
    var interval = 0L; private set
    fun setPriority(value: Int): LocationRequest = apply { priority = value }
    fun setInterval(value: Long): LocationRequest = apply { interval = value }

    companion object {
        @JvmStatic fun create() = LocationRequest()
    }
}

@SuppressLint("MissingPermission")
class FusedLocationProviderClient(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    val lastLocation: Task<Location?>
        get() = try {
            // This reads only GPS's last known fix, unlike the HMS fused provider, which also
            // draws on network sources.
            Task(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER), null)
        } catch (e: Exception) {
            Task(null, e)
        }

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void?> {
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        listeners[callback] = listener
        // The request's priority is not used here, whereas HMS uses it to choose accuracy and
        // power use.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, listener, looper)
        return Task(null, null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
        listeners.remove(callback)?.let { manager.removeUpdates(it) }
        return Task(null, null)
    }
}

object LocationServices {
    @JvmStatic fun getFusedLocationProviderClient(activity: Activity) = FusedLocationProviderClient(activity)
}
