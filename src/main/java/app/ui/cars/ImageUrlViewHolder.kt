package app.ui.cars

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.GalleryItemBinding

/** Row holder of one gallery photo; its adapter sets the binding right after creating it. */
class ImageUrlViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var binding: GalleryItemBinding
}
