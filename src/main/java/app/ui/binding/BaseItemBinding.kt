package app.ui.binding

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import bindingbase.BindingUtils
import com.google.android.material.imageview.ShapeableImageView
import com.prirotor.app.entity.reservation.ReservationItem

/** Views of one reservation row (layout reservation item) and the [reservation] it shows. */
abstract class BaseItemBinding(
    bindingComponent: Any?,
    root: View,
    @JvmField val subtitleText: TextView,
    @JvmField val iconView: ShapeableImageView,
    @JvmField val rootLayout: ConstraintLayout,
    @JvmField val statusText: TextView,
    @JvmField val actionButton: ImageButton,
    @JvmField val secondaryButton: ImageView,
    @JvmField val headerText: TextView,
    @JvmField val footerText: TextView
) : BindingUtils(bindingComponent, root, 0) {
    @JvmField var reservation: ReservationItem? = null

    /** Shows [item]: its views are bound again on the next pass. */
    fun setReservation(item: ReservationItem?) {
        reservation = item
        invalidateAll()
    }
}
