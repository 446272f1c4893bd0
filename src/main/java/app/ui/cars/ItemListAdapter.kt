/*
 * Shows a nullable list of RowState values as data-bound button rows; a null list yields no rows,
 * and a bind made while it is null returns early.
 */
package app.ui.cars

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ButtonPairBinding
import app.ui.binding.DialogButtonsBinding
import app.ui.edit.RowState

class ItemListAdapter : RecyclerView.Adapter<ItemBinding>() {
    var items: List<RowState>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemBinding {
        val inflater = LayoutInflater.from(parent.context)
        val layoutId = 2131492908
        val binding = DataBindingUtil.inflate<DialogButtonsBinding>(inflater, layoutId, parent, false)
        // The binding is stored on the holder here, since the holder is constructed with only the
        // root view.
        return ItemBinding(binding.root).apply {
            this.binding = binding
        }
    }

    override fun onBindViewHolder(holder: ItemBinding, position: Int) {
        val item = items?.get(position) ?: return
        holder.binding.apply {
            (this as ButtonPairBinding).setItem(item)
            // Pushes the row state into the views immediately rather than on the next frame.
            executePendingBindings()
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0
}
