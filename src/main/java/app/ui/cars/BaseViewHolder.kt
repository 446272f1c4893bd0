/*
 * Base for list rows whose subclasses bind a WeakViewState model together with its adapter
 * position.
 */
package app.ui.cars

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.ui.edit.WeakViewState

abstract class BaseViewHolder(binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
    abstract fun bind(model: WeakViewState, position: Int)
}
