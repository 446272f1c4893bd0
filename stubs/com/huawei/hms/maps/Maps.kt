// Stand-in for Huawei HMS Map Kit (com.huawei.hms.maps), which is not served: only the members the
// app calls. There is no renderer: the map keeps what is drawn on it (markers, lines, camera,
// padding) in memory, and the map fragment hands out such a map when it is created.
package com.huawei.hms.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.huawei.hms.maps.model.CameraPosition
import com.huawei.hms.maps.model.LatLng
import com.huawei.hms.maps.model.LatLngBounds
import com.huawei.hms.maps.model.Marker
import com.huawei.hms.maps.model.MarkerOptions
import com.huawei.hms.maps.model.Polyline
import com.huawei.hms.maps.model.PolylineOptions

fun interface OnMapReadyCallback { fun onMapReady(map: HuaweiMap?) }

class UiSettings {
    var isCompassEnabled = true
    var isMapToolbarEnabled = true
    var isMyLocationButtonEnabled = true
    var isZoomControlsEnabled = true
}

class HuaweiMap {
    fun interface OnMarkerClickListener { fun onMarkerClick(marker: Marker): Boolean }

    val markers = mutableListOf<Marker>()
    val polylines = mutableListOf<Polyline>()
    val padding = IntArray(4)
    var cameraUpdate: CameraUpdate? = null
    var isMyLocationEnabled = false
    val uiSettings = UiSettings()
    var markerClickListener: OnMarkerClickListener? = null

    fun addMarker(options: MarkerOptions): Marker = Marker(this, options).also { markers.add(it) }
    fun addPolyline(options: PolylineOptions): Polyline = Polyline(options).also { polylines.add(it) }
    fun clear() { markers.clear(); polylines.clear() }
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding[0] = left; padding[1] = top; padding[2] = right; padding[3] = bottom
    }
    fun moveCamera(update: CameraUpdate) { cameraUpdate = update }
    /**
     * This stores the update just as moveCamera does, whereas HMS animates the camera over time.
     */
    fun animateCamera(update: CameraUpdate) { cameraUpdate = update }
    /**
     * The listener is only stored: with no renderer, nothing here ever calls it, while HMS calls
     * it when a marker is tapped.
     */
    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) { markerClickListener = listener }
}

class CameraUpdate(val bounds: LatLngBounds?, val target: LatLng?, val zoom: Float?, val padding: Int)

object CameraUpdateFactory {
    @JvmStatic fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate(bounds, null, null, padding)
    @JvmStatic fun newLatLngZoom(target: LatLng, zoom: Float) = CameraUpdate(null, target, zoom, 0)
    @JvmStatic fun newLatLng(target: LatLng) = CameraUpdate(null, target, null, 0)
}

class HuaweiMapOptions {
    var camera: CameraPosition? = null; private set
    fun camera(position: CameraPosition): HuaweiMapOptions = apply { camera = position }
}

class SupportMapFragment : Fragment() {
    private val map = HuaweiMap()
    private val callbacks = mutableListOf<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        callbacks.forEach { it.onMapReady(map) }
        callbacks.clear()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        if (view != null) callback.onMapReady(map) else callbacks.add(callback)
    }

    companion object {
        /**
         * The options are ignored, so a camera set in them never reaches the map, whereas HMS
         * applies them to the new map.
         */
        @JvmStatic fun newInstance(options: HuaweiMapOptions?) = SupportMapFragment()
    }
}
