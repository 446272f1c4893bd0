/*
 * Shows a nullable list of ItemState values as data-bound text rows, counting a null list as
 * empty.
 */
package app.ui.cars

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.IntroTextItemBinding
import app.ui.menu.ItemState

class PlaceListAdapter : RecyclerView.Adapter<PlaceViewHolder>() {
    var items: List<ItemState>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layoutId = 2131492938
        val binding = DataBindingUtil.inflate<IntroTextItemBinding>(inflater, layoutId, parent, false)
        // The inflated binding is kept on the holder, because onBindViewHolder reaches the views
        // only through it.
        return PlaceViewHolder(binding.root).apply {
            this.binding = binding
        }
    }

    override fun onBindViewHolder(holder: PlaceViewHolder, position: Int) {
        val item = items?.get(position) ?: return
        holder.binding.apply {
            setItem(item)
            // Applies the item at once, so a recycled row is laid out with this item rather than
            // its previous one.
            executePendingBindings()
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0
}
