/*
 * Turns a list of GeoPoints and optional padding into a camera update that fits every point, for
 * either Google or Huawei maps; a null padding means 0.
 */
package app.maps

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLngBounds
import com.huawei.hms.maps.model.LatLng

class CameraBounds(val points: List<GeoPoint>, val padding: Int?) {
    /**
     * LatLngBounds.Builder.build fails when no point was included, so points must not be empty.
     */
    fun toCameraUpdate(): CameraUpdate = CameraUpdateFactory.newLatLngBounds(LatLngBounds.Builder().also {
        for (point in points) {
            it.include(point.toLatLng())
        }
    }.build(), padding ?: 0)

    fun toHuaweiCameraUpdate(): com.huawei.hms.maps.CameraUpdate =
        com.huawei.hms.maps.CameraUpdateFactory.newLatLngBounds(com.huawei.hms.maps.model.LatLngBounds.Builder().also {
            for (point in points) {
                it.include(LatLng(point.latitude, point.longitude))
            }
        }.build(), padding ?: 0)
}
