/*
 * Checks MapHolder's markers, track and camera fitting, and HuaweiMapPaddingUpdater's padding. It
 * runs them against a HuaweiMap that records its markers, polylines, camera update and padding, so
 * each assertion reads back what the code set.
 */
package app.maps

import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import app.carinfo.HuaweiMapPaddingUpdater
import com.huawei.hms.maps.HuaweiMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.jvm.internal.Ref

/** J7: the app's own marker, camera and padding code on a map (the Huawei stand-in keeps what is drawn). */
@RunWith(RobolectricTestRunner::class)
class MapHolderTest {
    private val icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)

    @Test
    fun markersAreReplacedByTagAndCameraFitsPoints() {
        val map = HuaweiMap()
        val holder = MapHolder(null, map)
        // After markGroup on the tag, adding another marker with that tag replaces the first. The
        // count stays 1, and the position is the second point, 50.1.
        holder.addMarker(icon, GeoPoint(50.0, 14.0), true, "CarLocation")
        holder.markGroup("CarLocation")
        holder.addMarker(icon, GeoPoint(50.1, 14.1), true, "CarLocation")
        assertEquals(1, map.markers.size)
        assertEquals(50.1, map.markers[0].position!!.latitude, 0.0)
        assertEquals("CarLocation", map.markers[0].tag)

        // The count goes from 1 to 3: the replaced car marker stays, and the track adds its own
        // markers beside one polyline.
        holder.drawTrack(listOf(GeoPoint(50.0, 14.0), GeoPoint(50.2, 14.2), GeoPoint(50.3, 14.1)), 0, 4f, icon)
        assertEquals(1, map.polylines.size)
        assertEquals(3, map.markers.size) // two arrows along the track

        // The bounds span the two points. Southwest latitude is min(50.0, 49.0) = 49.0, northeast
        // longitude is max(14.0, 15.0) = 15.0, and the padding of 30 is passed through unchanged.
        holder.moveToPoints(listOf(GeoPoint(50.0, 14.0), GeoPoint(49.0, 15.0)), false, 30)
        // assertNotNull fails the test if no bounds were set; the let then reads the bounds again
        // as non-null.
        val bounds = assertNotNull(map.cameraUpdate!!.bounds).let { map.cameraUpdate!!.bounds!! }
        assertEquals(49.0, bounds.southwest.latitude, 0.0)
        assertEquals(15.0, bounds.northeast.longitude, 0.0)
        assertEquals(30, map.cameraUpdate!!.padding)
    }

    @Test
    fun paddingKeepsTheMapAboveTheSheet() {
        val context = RuntimeEnvironment.getApplication()
        val frame = FrameLayout(context).apply { layout(0, 0, 1080, 1600) }
        val sheet = View(context).apply { layout(0, 1000, 1080, 1600) }
        val map = HuaweiMap()
        val overlay = Ref.IntRef()
        // The frame is 1600 tall and the sheet covers 1000 to 1600, so it overlaps the map by 1600
        // − 1000 = 600. That value goes to the overlay ref and to the last padding entry, while
        // the 24 becomes the second entry.
        HuaweiMapPaddingUpdater(overlay, 24).invoke(map, frame, sheet)
        assertEquals(600, overlay.element)
        assertEquals(listOf(0, 24, 0, 600), map.padding.toList())
    }
}
