/*
 * Works as a two-argument function that adds a bitmap marker to a map: functionId 0 expects a
 * GoogleMap and any other value a HuaweiMap. Null zIndex and rotation become 0. anchorBottom
 * chooses bottom-centre or centre anchoring. After the marker is added it gets the tag. It is then
 * passed to letBoth with a MarkerTagCallback whose id (0 or 1) files it in the matching marker map
 * of the owner.
 */
package app.maps

import android.graphics.Bitmap
import app.format.letBoth
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.huawei.hms.maps.HuaweiMap

class MarkerFactory(
    val zIndex: Float?,
    val rotation: Float?,
    val position: GeoPoint,
    val tag: String?,
    val anchorBottom: Boolean,
    val owner: MapHolder,
    val functionId: Int
): Function2<Any, Any, Any?>
{
    /**
     * Both arguments are untyped, so a map or bitmap of the wrong kind throws ClassCastException.
     */
    override fun invoke(map: Any, bitmap: Any): Any?
    {
        return when (functionId)
        {
            0 -> {
                val marker = (map as GoogleMap).addMarker(MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap as Bitmap))
                    .zIndex(zIndex ?: 0f)
                    .rotation(rotation ?: 0.0f)
                    .position(position.toLatLng())
                    .apply { if (anchorBottom) anchor(0.5f, 1.0f) else anchor(0.5f, 0.5f) }
                )
                // addMarker's result is nullable here, so the tag is set only when a marker
                // exists; letBoth's result becomes the return value.
                marker?.tag = tag
                letBoth(tag, marker, MarkerTagCallback(owner, 0))
            }
            else -> {
                val marker = (map as HuaweiMap).addMarker(com.huawei.hms.maps.model.MarkerOptions()
                    .icon(com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap as Bitmap))
                    .zIndex(zIndex ?: 0f)
                    .rotation(rotation ?: 0.0f)
                    .position(com.huawei.hms.maps.model.LatLng(position.latitude, position.longitude))
                    .apply { if (anchorBottom) anchorMarker(0.5f, 1.0f) else anchorMarker(0.5f, 0.5f) }
                )
                // Same as the Google branch, but the marker is filed by callback id 1 into
                // owner.huaweiMarkers.
                marker?.tag = tag
                letBoth(tag, marker, MarkerTagCallback(owner, 1))
            }
        }
    }
}
