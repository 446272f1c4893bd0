package viewbinding

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Holds a fragment's view binding while its view lives; the binding is dropped (and unbound) when
 * the fragment's view is destroyed, so no view outlives it through the fragment.
 */
class BindingHolder<B : ViewDataBinding>(fragment: Fragment, binding: B) : DefaultLifecycleObserver {
    var binding: B? = binding
        private set

    val value: B? get() = binding

    init {
        fragment.viewLifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        binding?.unbind()
        binding = null
    }
}
