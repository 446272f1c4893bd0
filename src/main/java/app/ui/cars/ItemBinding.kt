package app.ui.cars

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.DialogButtonsBinding

/** Row holder of one command button pair; its adapter sets the binding right after creating it. */
class ItemBinding(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var binding: DialogButtonsBinding
}
