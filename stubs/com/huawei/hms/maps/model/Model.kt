// Stand-in for Huawei HMS Map Kit's model classes (com.huawei.hms.maps.model), which are not
// served: only the members the app calls, as plain values.
package com.huawei.hms.maps.model

import android.graphics.Bitmap
import com.huawei.hms.maps.HuaweiMap

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    class Builder {
        private val points = mutableListOf<LatLng>()
        fun include(point: LatLng): Builder = apply { points.add(point) }
        /**
         * This takes plain minimum and maximum longitudes, so points on both sides of the 180th
         * meridian give a box spanning most of the globe, whereas the library's builder picks the
         * narrower span across the meridian.
         */
        fun build(): LatLngBounds {
            check(points.isNotEmpty()) { "no included points" }
            return LatLngBounds(
                LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude })
            )
        }
    }
}

class CameraPosition(val target: LatLng?, val zoom: Float) {
    class Builder {
        private var target: LatLng? = null
        private var zoom = 0f
        fun target(value: LatLng): Builder = apply { target = value }
        fun zoom(value: Float): Builder = apply { zoom = value }
        fun build() = CameraPosition(target, zoom)
    }
}

class BitmapDescriptor(val bitmap: Bitmap?)

object BitmapDescriptorFactory {
    @JvmStatic fun fromBitmap(bitmap: Bitmap?) = BitmapDescriptor(bitmap)
}

class MarkerOptions {
    var icon: BitmapDescriptor? = null; private set
    var zIndex = 0f; private set
    var rotation = 0f; private set
    var position: LatLng? = null; private set
    var anchorU = 0.5f; private set
    var anchorV = 1f; private set
    fun icon(value: BitmapDescriptor?): MarkerOptions = apply { icon = value }
    fun zIndex(value: Float): MarkerOptions = apply { zIndex = value }
    fun rotation(value: Float): MarkerOptions = apply { rotation = value }
    fun position(value: LatLng): MarkerOptions = apply { position = value }
    fun anchorMarker(u: Float, v: Float): MarkerOptions = apply { anchorU = u; anchorV = v }
}

class Marker(private val map: HuaweiMap, val options: MarkerOptions) {
    var tag: Any? = null
    val position: LatLng? get() = options.position
    fun remove() { map.markers.remove(this) }
}

class PolylineOptions {
    val points = mutableListOf<LatLng>()
    var color = 0; private set
    var width = 0f; private set
    fun addAll(values: Iterable<LatLng>): PolylineOptions = apply { points.addAll(values) }
    fun color(value: Int): PolylineOptions = apply { color = value }
    fun width(value: Float): PolylineOptions = apply { width = value }
}

class Polyline(val options: PolylineOptions)
