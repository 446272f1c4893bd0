package app.maps

import android.graphics.Bitmap
import app.format.letBoth
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.PolylineOptions
import com.huawei.hms.maps.HuaweiMap

/** The ready map, Google or Huawei (one of the two is set), with the markers drawn on it by tag. */
class MapHolder(val googleMap: GoogleMap?, val huaweiMap: HuaweiMap?) {
    val googleMarkers = HashMap<Any, Marker>()
    val huaweiMarkers = HashMap<Any, com.huawei.hms.maps.model.Marker>()

    fun clear() {
        googleMap?.clear()
        huaweiMap?.clear()
        googleMarkers.clear()
        huaweiMarkers.clear()
    }

    /** Removes the marker drawn under [tag]. */
    fun markGroup(tag: String) {
        letBoth(googleMap, tag, MarkerTagCallback(this, 2))
        letBoth(huaweiMap, tag, MarkerTagCallback(this, 3))
    }

    fun addMarker(bitmap: Bitmap?, position: GeoPoint, anchorBottom: Boolean, tag: String?, zIndex: Float? = null, rotation: Float? = null) {
        letBoth(googleMap, bitmap, MarkerFactory(zIndex, rotation, position, tag, anchorBottom, this, 0))
        letBoth(huaweiMap, bitmap, MarkerFactory(zIndex, rotation, position, tag, anchorBottom, this, 1))
    }

    /** A line through [points], with arrow markers along it when [arrow] is given. */
    fun drawRoute(points: List<GeoPoint>, color: Int?, width: Float, arrow: Bitmap?) {
        if (points.size < 2) return
        googleMap?.addPolyline(PolylineOptions().addAll(points.map { it.toLatLng() }).color(color ?: 0xFF000000.toInt()).width(width))
        huaweiMap?.addPolyline(com.huawei.hms.maps.model.PolylineOptions()
            .addAll(points.map { com.huawei.hms.maps.model.LatLng(it.latitude, it.longitude) })
            .color(color ?: 0xFF000000.toInt()).width(width))
        letBoth(points, arrow, MarkerTagCallback(this, 4))
    }

    fun drawTrack(points: List<GeoPoint>, color: Int?, width: Float, arrow: Bitmap?) = drawRoute(points, color, width, arrow)

    /** Shows the whole of [bounds] (the default map area when nothing is known yet). */
    fun move(bounds: CameraBounds?) {
        bounds ?: return
        googleMap?.moveCamera(bounds.toCameraUpdate())
        huaweiMap?.moveCamera(bounds.toHuaweiCameraUpdate())
    }

    /** One point centres the camera on it, more points fit them all in view with [padding]. */
    fun moveToPoints(points: List<GeoPoint>, animate: Boolean, padding: Int?) {
        if (points.isEmpty()) return
        if (points.size == 1) {
            val p = points[0]
            googleMap?.let { m -> CameraUpdateFactory.newLatLngZoom(p.toLatLng(), 15f).let { if (animate) m.animateCamera(it) else m.moveCamera(it) } }
            huaweiMap?.let { m -> com.huawei.hms.maps.CameraUpdateFactory.newLatLngZoom(com.huawei.hms.maps.model.LatLng(p.latitude, p.longitude), 15f)
                .let { if (animate) m.animateCamera(it) else m.moveCamera(it) } }
            return
        }
        val bounds = CameraBounds(points, padding)
        googleMap?.let { m -> bounds.toCameraUpdate().let { if (animate) m.animateCamera(it) else m.moveCamera(it) } }
        huaweiMap?.let { m -> bounds.toHuaweiCameraUpdate().let { if (animate) m.animateCamera(it) else m.moveCamera(it) } }
    }

    companion object {
        /** Puts an arrow at the middle of each segment of [path], turned to the segment's heading. */
        fun drawPathArrows(owner: MapHolder, path: List<*>, arrow: Bitmap) {
            val points = path.filterIsInstance<GeoPoint>()
            for (i in 1 until points.size) {
                val a = points[i - 1]
                val b = points[i]
                if (a == b) continue
                val heading = Math.toDegrees(Math.atan2(b.longitude - a.longitude, b.latitude - a.latitude)).toFloat()
                owner.addMarker(arrow, GeoPoint((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2), false, null, 0.5f, heading)
            }
        }
    }
}
