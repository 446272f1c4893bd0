/*
 * Serves as a callback for MarkerFactory and MapHolder, switching on functionId. The Google and
 * Huawei marker maps in owner are keyed by tag, and those maps are the state shared with
 * MarkerFactory.
 */
package app.maps

import android.graphics.Bitmap
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.huawei.hms.maps.HuaweiMap

// functionId 0/1: store a marker under its tag, 2/3: remove the marker with a tag, else: draw arrows along a path
class MarkerTagCallback(val owner: MapHolder, val functionId: Int): Function2<Any, Any, Any?> {
    override fun invoke(first: Any, second: Any): Any?
    {
        return when (functionId)
        {
            // Returns the marker previously stored under that tag, or null.
            0 -> owner.googleMarkers.put(first, second as Marker)
            1 -> owner.huaweiMarkers.put(first, second as com.huawei.hms.maps.model.Marker)
            2 -> {
                first as GoogleMap
                // The marker leaves the map view first, and only then is its entry dropped; an
                // unknown tag does nothing. The cast of first only checks the map type.
                owner.googleMarkers[second]?.remove()
                owner.googleMarkers.remove(second)
            }
            3 -> {
                first as HuaweiMap
                owner.huaweiMarkers[second]?.remove()
                owner.huaweiMarkers.remove(second)
            }
            else -> {
                MapHolder.drawPathArrows(owner, first as List<*>, second as Bitmap)
                // Unit is returned so that every branch yields a value for Any?.
                Unit
            }
        }
    }
}
