/*
 * Shows a toolbar screen whose ContactViewModel comes from Koin without parameters and which
 * starts from a fresh ContactSavedState.
 */
package com.prirotor.app.screen.contact

import app.callbacks2.ToolbarFragment
import contact.ContactViewModel
import contactstate.ContactSavedState
import app.ui.binding.ItemBaseBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

class ContactFragment : ToolbarFragment<ContactViewModel, ItemBaseBinding>() {
    override val layoutId: Int = 2131492907
    override val titleId: Int = 2131296525
    override val savedState = ContactSavedState()

    private val viewModelLazy: Lazy<ContactViewModel> = viewModel()

    override fun getViewModel() = viewModelLazy.value

    /**
     * The binding is given no view model, so the layout receives nothing from ContactViewModel.
     */
    override fun bindView(viewBinding: ItemBaseBinding, viewModel: ContactViewModel) {
    }
}
