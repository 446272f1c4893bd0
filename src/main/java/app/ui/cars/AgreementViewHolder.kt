package app.ui.cars

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.SwitchRowBinding

/** Row holder of one agreement switch; its adapter sets the binding right after creating it. */
class AgreementViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var binding: SwitchRowBinding
}
