/*
 * Pads a Huawei map so its visible area ends at the top of a sheet view. The bottom padding is the
 * frame height minus the view's top, e.g. 1800 − 1200 = 600, and it is also stored in
 * [bottomPadding].
 */
package app.carinfo

import android.view.View
import android.widget.FrameLayout
import com.huawei.hms.maps.HuaweiMap
import kotlin.jvm.internal.Ref

/**
 * Functionally identical to MapPaddingUpdater, but typed for HuaweiMap.
 */
class HuaweiMapPaddingUpdater(
    val bottomPadding: Ref.IntRef,
    val topPadding: Int
) : (HuaweiMap, FrameLayout, View) -> Unit {
    override fun invoke(p1: HuaweiMap, p2: FrameLayout, p3: View) {
        val maxMapHeight = p2.height
        bottomPadding.element = maxMapHeight - p3.top
        p1.setPadding(0, topPadding, 0, maxMapHeight - p3.top)
    }
}
