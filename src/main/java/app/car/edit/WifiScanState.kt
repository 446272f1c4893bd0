package app.car.edit

import android.widget.PopupWindow
import com.prirotor.app.screen.carDetail.CarDetailFragment
import java.lang.ref.WeakReference

/** Dismiss listener of the car detail's popups: [kind] 2 forgets the map chooser, so the next tap opens it again. */
class WifiScanState(private val fragment: CarDetailFragment, private val kind: Int) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        if (kind == 2) fragment.mapChooserRef = WeakReference(null)
    }
}
