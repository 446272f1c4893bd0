package app.trips

import app.maps.GeoPoint

/** Turns a latitude and longitude into a map point, for all points, the flagged stops and the start pin. */
enum class PointFilter : (Double, Double) -> GeoPoint {
    ALL, FLAGGED, START;

    override fun invoke(latitude: Double, longitude: Double) = GeoPoint(latitude, longitude)
}
