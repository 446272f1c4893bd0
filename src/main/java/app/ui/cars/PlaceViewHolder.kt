package app.ui.cars

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.IntroTextItemBinding

/** Row holder of one text row; its adapter sets the binding right after creating it. */
class PlaceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var binding: IntroTextItemBinding
}
