package app.carinfo

import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.maps.GoogleMap
import kotlin.jvm.internal.Ref

/**
 * Sets the Google map padding so the map is not covered by the sheet;
 * the bottom padding is also stored in [bottomPadding].
 */
class MapPaddingUpdater(
    val bottomPadding: Ref.IntRef,
    val topPadding: Int
) : (GoogleMap, FrameLayout, View) -> Unit {
    override fun invoke(p1: GoogleMap, p2: FrameLayout, p3: View) {
        val maxMapHeight = p2.height
        // Bottom padding is the map area below the sheet's top, e.g. height 1600 and top 1000 give
        // 600. It is stored for later readers.
        bottomPadding.element = maxMapHeight - p3.top
        p1.setPadding(0, topPadding, 0, maxMapHeight - p3.top)
    }
}
