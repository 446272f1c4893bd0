/*
 * Holds one row of a list that mixes headers and trips, choosing the binding and model cast from
 * the view type fixed at construction.
 */
package app.ui.cars

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.HeaderBinding
import app.ui.binding.TripItemBinding
import app.ui.items.HeaderItem
import app.ui.items.ListItem
import app.ui.items.TripItem

class ItemViewHolder(val viewType: Int, binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
    lateinit var binding: ViewDataBinding

    fun bind(model: ListItem) {
        // Type 0 expects a HeaderItem and any other type a TripItem; a mismatched model or an
        // unset binding throws here.
        when (viewType) {
            0 -> {
                val b = binding as HeaderBinding
                b.header = model as HeaderItem
                b.executePendingBindings()
            }
            else -> {
                val b = binding as TripItemBinding
                b.trip = model as TripItem
                b.executePendingBindings()
            }
        }
    }
}
