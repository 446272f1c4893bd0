/*
 * Adapts one stored lambda to a Play Services task success listener and to Google and Huawei
 * marker-click listeners. Success needs a non-null callback; a marker click passes the marker's
 * tag and returns the callback's result, or false when there is no callback.
 */
package app.callbacks2

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker as GoogleMarker
import com.google.android.gms.tasks.OnSuccessListener
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.model.Marker as HuaweiMarker
import kotlin.jvm.internal.Lambda

// kind tags the listener variant; every variant forwards the result to the callback the same way
class SuccessMarkerListener(lambda: Function<*>?, val kind: Int) : OnSuccessListener<Any?>,
    GoogleMap.OnMarkerClickListener, HuaweiMap.OnMarkerClickListener {

    @Suppress("UNCHECKED_CAST")
    val callback: ((Any?) -> Any?)? = lambda as ((Any?) -> Any?)?

    override fun onSuccess(result: Any?) {
        callback!!.invoke(result)
    }

    override fun onMarkerClick(marker: GoogleMarker): Boolean {
        // The callback must return a Boolean here, or the cast throws.
        return if (callback != null) callback.invoke(marker.tag) as Boolean else false
    }

    override fun onMarkerClick(marker: HuaweiMarker): Boolean {
        return if (callback != null) callback.invoke(marker.tag) as Boolean else false
    }
}
