/*
 * Shows a nullable list of ListItem values as header and trip rows. getItemViewType classifies
 * each item, and onCreateViewHolder turns that class into a holder of type 0 or 1 with the
 * matching binding. onBindViewHolder lets the holder bind and then records the row's position on
 * the item.
 */
package app.ui.cars

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.HeaderBinding
import app.ui.binding.TripItemBinding
import app.ui.items.HeaderItem
import app.ui.items.ListItem

class MixedListAdapter : RecyclerView.Adapter<ItemViewHolder>() {
    private val HEADER = 1
    private val ITEM = 2

    var items: List<ListItem>? = null

    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * A null list or any non-header item gives ITEM; for example, [header, trip, trip] gives 1, 2,
     * 2 and holders of type 0, 1, 1.
     */
    override fun getItemViewType(position: Int): Int =
        if (items?.get(position) is HeaderItem) HEADER else ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder = when (viewType) {
            HEADER -> {
                val layoutId = 2131492941
                val binding = DataBindingUtil.inflate<HeaderBinding>(inflater, layoutId, parent, false)
                ItemViewHolder(0, binding).apply { this.binding = binding }
            }
            else -> {
                val layoutId = 2131492942
                val binding = DataBindingUtil.inflate<TripItemBinding>(inflater, layoutId, parent, false)
                ItemViewHolder(1, binding).apply { this.binding = binding }
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items?.get(position) ?: return
        holder.bind(item)
        item.position = position
    }
}
