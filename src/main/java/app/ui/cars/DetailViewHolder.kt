package app.ui.cars

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemDetailBinding

/** Row holder of one detail row; its adapter sets the binding right after creating it. */
class DetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var binding: ItemDetailBinding
}
