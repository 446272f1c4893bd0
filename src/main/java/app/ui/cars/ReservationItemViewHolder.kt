package app.ui.cars

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ReservationItemBinding

/** Row holder of one reservation; its adapter sets the binding right after creating it. */
class ReservationItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var binding: ReservationItemBinding
}
