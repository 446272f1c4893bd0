/*
 * Shows a nullable list of CardState values as data-bound card rows, with a null list treated as
 * empty.
 */
package app.ui.cars

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ProfileCardBinding
import app.ui.edit.CardState

class ReservationListAdapter : RecyclerView.Adapter<ImageViewHolder>() {
    var items: List<CardState>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layoutId = 2131492911
        // attachToParent is false since RecyclerView attaches each row view itself.
        val binding = DataBindingUtil.inflate<ProfileCardBinding>(inflater, layoutId, parent, false)
        return ImageViewHolder(binding.root).apply {
            this.binding = binding
        }
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val item = items?.get(position) ?: return
        holder.binding.apply {
            setItem(item)
            // Forces the card state into the views before the row is drawn, so a recycled row is
            // not shown with the previous card.
            executePendingBindings()
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0
}
