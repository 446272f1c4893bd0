/*
 * Stores a latitude/longitude pair in degrees with value equality. It converts to a Google LatLng.
 * It also computes the point reached by moving a fixed short great-circle distance along a
 * heading.
 */
package app.maps

import com.google.android.gms.maps.model.LatLng
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class GeoPoint(val latitude: Double, val longitude: Double) {
    /**
     * Uses the spherical destination formula, with the heading clockwise from north. Heading 0
     * keeps the longitude and raises the latitude by about 0.0009 degrees, and heading 90 at the
     * equator raises the longitude by the same amount.
     */
    fun destinationPoint(headingDegrees: Double): GeoPoint {
        val theta = Math.toRadians(headingDegrees)
        val phi1 = Math.toRadians(latitude)
        val lam1 = Math.toRadians(longitude)
        // fixed angular distance in radians, about 100 m on the Earth's surface
        val deltaAngle = 1.569610088449098e-05

        val cos_deltaAngle = cos(deltaAngle); val sin_deltaAngle = sin(deltaAngle)
        val sin_Phi1 = sin(phi1); val cos_Phi1 = cos(phi1)

        val sin_phiFinal = cos_deltaAngle * sin_Phi1 + sin_deltaAngle * cos_Phi1 * cos(theta)
        val phiFinal = asin(sin_phiFinal)
        val lamFinal = lam1 + atan2(sin_deltaAngle * cos_Phi1 * sin(theta), cos_deltaAngle - sin_Phi1 * sin_phiFinal)
        return GeoPoint(Math.toDegrees(phiFinal), Math.toDegrees(lamFinal))
    }
    fun toLatLng() = LatLng(latitude, longitude)

    /**
     * Coordinates are compared exactly as Doubles, and hashCode combines the same two fields so
     * equal points hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as GeoPoint
        return latitude == other.latitude && longitude == other.longitude
    }

    override fun hashCode(): Int = latitude.hashCode() * 31 + longitude.hashCode()
}
