package app.ui.cars

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ProfileCardBinding

/** Row holder of one defect card; its adapter sets the binding right after creating it. */
class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var binding: ProfileCardBinding
}
