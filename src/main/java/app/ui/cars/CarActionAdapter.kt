/*
 * Shows a nullable list of ItemState rows in a RecyclerView, and a null list counts as zero rows.
 * The layout is chosen once for all rows from the ordinal of the DropdownStyle mode. Each row
 * becomes an ActionViewHolder whose kind agrees with the binding class that was inflated.
 */
package app.ui.cars

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.ui.binding.ClickableItemBinding
import app.ui.binding.ItemClickableBinding
import app.ui.binding.ItemCompactBinding
import app.ui.menu.ItemState

/**
 * Адаптер для списка действий (пунктов меню).
 */
class CarActionAdapter(
    var items: MutableList<ItemState>?,
    val mode: DropdownStyle
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // viewType is ignored, so every row uses the same layout. Ordinal 1 gives the compact
        // binding with kind 2, and ordinal 2 gives ItemClickableBinding with kind 1. Any other
        // ordinal, including 0, gives ClickableItemBinding with kind 0.
        return when (mode.ordinal) {
            1 -> {
                val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, 2131493018, parent, false, null) as ItemCompactBinding
                ActionViewHolder(binding, 2)
            }

            2 -> {
                val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, 2131493017, parent, false, null) as ItemClickableBinding
                ActionViewHolder(binding, 1)
            }

            else -> {
                val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, 2131493016, parent, false, null) as ClickableItemBinding
                ActionViewHolder(binding, 0)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // If items is null, the holder keeps whatever it last showed. The cast assumes every
        // holder came from onCreateViewHolder above.
        items?.get(position)?.let {
            (holder as ActionViewHolder).bindItem(it)
        }
    }
}
