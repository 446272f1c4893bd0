/*
 * Shows a nullable list of ReservationItem entities as data-bound reservation rows; a null list
 * means zero rows and no binding.
 */
package app.ui.cars

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.BaseItemBinding
import app.ui.binding.ReservationItemBinding
import com.prirotor.app.entity.reservation.ReservationItem

class ReservationItemAdapter : RecyclerView.Adapter<ReservationItemViewHolder>() {
    var items: List<ReservationItem>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReservationItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layoutId = 2131493008
        val binding = DataBindingUtil.inflate<ReservationItemBinding>(inflater, layoutId, parent, false)
        // Each holder gets its own inflated binding, which every later bind of that holder reuses.
        return ReservationItemViewHolder(binding.root).apply {
            this.binding = binding
        }
    }

    override fun onBindViewHolder(holder: ReservationItemViewHolder, position: Int) {
        // With no list, the bind returns and the row keeps whatever it showed last.
        val item = items?.get(position) ?: return
        holder.binding.apply {
            (this as BaseItemBinding).setReservation(item)
            // Applies the reservation now rather than on the next frame.
            executePendingBindings()
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0
}
