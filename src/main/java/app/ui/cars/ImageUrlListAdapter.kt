/*
 * Shows a nullable list of image URL strings, one data-bound gallery row per string; a null list
 * gives zero rows.
 */
package app.ui.cars

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.GalleryItemBinding

class ImageUrlListAdapter : RecyclerView.Adapter<ImageUrlViewHolder>() {
    var items: List<String>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageUrlViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layoutId = 2131492930
        // attachToParent is false because RecyclerView adds the row view to the list itself.
        val binding = DataBindingUtil.inflate<GalleryItemBinding>(inflater, layoutId, parent, false)
        return ImageUrlViewHolder(binding.root).apply {
            this.binding = binding
        }
    }

    override fun onBindViewHolder(holder: ImageUrlViewHolder, position: Int) {
        val item = items?.get(position) ?: return
        // Sets the URL on the binding and applies it at once, so the recycled row shows this URL
        // before it is drawn.
        holder.binding.apply {
            this.imageUrl = item
            executePendingBindings()
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0
}
