/*
 * Shows a nullable list of PhotoItem values as data-bound rows, with a null list counted as zero
 * rows.
 */
package app.ui.cars

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PhotoItemBinding
import app.ui.binding.ProfileHeaderBinding
import app.ui.edit.PhotoItem

class ChatListAdapter : RecyclerView.Adapter<ChatViewHolder>() {
    var items: List<PhotoItem>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layoutId = 2131493003
        val binding = DataBindingUtil.inflate<ProfileHeaderBinding>(inflater, layoutId, parent, false)
        // The holder's binding is set right after construction, before any bind reads it.
        return ChatViewHolder(binding.root).apply {
            this.binding = binding
        }
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val item = items?.get(position) ?: return
        holder.binding.apply {
            (this as PhotoItemBinding).setPhoto(item)
            // Applies the bound photo now instead of on the next frame, so a recycled row is not
            // drawn with its previous item.
            executePendingBindings()
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0
}
