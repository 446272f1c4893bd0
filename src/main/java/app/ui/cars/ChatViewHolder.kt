package app.ui.cars

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ProfileHeaderBinding

/** Row holder of one inspection photo; its adapter sets the binding right after creating it. */
class ChatViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var binding: ProfileHeaderBinding
}
