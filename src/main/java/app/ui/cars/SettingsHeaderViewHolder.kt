/*
 * Binds a LabelState section title into its row and stores a weak reference to the row view on the
 * model.
 */
package app.ui.cars

import androidx.databinding.ViewDataBinding
import app.ui.binding.TitleTextBinding
import app.ui.edit.LabelState
import app.ui.edit.WeakViewState
import java.lang.ref.WeakReference

class SettingsHeaderViewHolder(binding: ViewDataBinding) : BaseViewHolder(binding) {
    lateinit var binding: TitleTextBinding

    override fun bind(model: WeakViewState, position: Int) {
        binding.apply {
            setData(model as LabelState)
            executePendingBindings()
        }
        // The reference is weak, so the model does not keep a recycled or detached view alive.
        model.viewRef = WeakReference(binding.root)
    }
}
