/*
 * Base for view-model binding fragments that seals onResume as final, so subclasses cannot
 * override it; it only calls the parent.
 */
package app.callbacks2

import app.ui.base.BaseViewModel
import app.ui.base.BindingFragment
import androidx.databinding.ViewDataBinding

abstract class BaseViewModelFragment<VIEWMODEL: BaseViewModel, VIEWBINDING: ViewDataBinding> : BindingFragment<VIEWMODEL, VIEWBINDING>() {

    final override fun onResume() {
        super.onResume()
    }
}
