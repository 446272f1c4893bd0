/*
 * Builds GeoPoint values from a latitude and longitude through a two-argument function object;
 * both branches on kind construct the same point.
 */
package app.car.db

import app.maps.GeoPoint
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class LatLngFactory(arity: Int, val kind: Int) : Lambda<GeoPoint>(arity),
    Function2<Double, Double, GeoPoint> {
    override fun invoke(lat: Double, lng: Double): GeoPoint = when (kind) {
        0 -> GeoPoint(lat, lng)
        else -> GeoPoint(lat, lng)
    }

    companion object {
        val latLngFactory = LatLngFactory(2, 0)
        val latLngFactoryCopy = LatLngFactory(2, 1)
    }
}
