package callback

import app.ui.binding.ToggleRowBinding
import androidx.databinding.InverseBindingListener

/**
 * The settings toggle row's two-way `checked` binding (data binding's generated
 * InverseBindingListener, which R8 merged with others under this name; the layout mapper builds it
 * as kind 16 for a ToggleRowBinding): the switch's new state goes into the row state's enabled flag.
 */
class CheckedListener(private val binding: ToggleRowBinding, @Suppress("UNUSED_PARAMETER") kind: Int) : InverseBindingListener {
    override fun onChange() {
        binding.data?.enabledState?.set(binding.toggleSwitch.isChecked)
    }
}
