/*
 * Shows a screen with no title, backed by a SessionViewModel obtained from Koin. Once the view
 * exists, the loading, error and navigation event streams are each passed to removeObserversFor
 * with the view lifecycle owner. Loading events go to a ResultDispatcher that also holds the view
 * model; errors and navigation go to InitObserver variants 0 and 1.
 */
package com.prirotor.app.screen.init

import android.os.Bundle
import android.view.View
import app.ui.binding.InitFragmentBinding
import com.prirotor.app.R
import app.format.removeObserversFor
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.reservations.viewmodel.ResultDispatcher
import app.session.InitObserver
import app.session.SessionViewModel
import state.ContactSavedState
import app.callbacks2.ToolbarFragment

class InitFragment : ToolbarFragment<SessionViewModel, InitFragmentBinding>() {
    override val layoutId: Int = R.layout.init_fragment

    // This screen has no title
    override val titleId: Int
        get() = 0

    override val savedState = ContactSavedState()

    /**
     * viewModel() returns a Koin lazy delegate, so the instance is resolved on its first read in
     * getViewModel or onViewCreated.
     */
    private val viewModelLazy: Lazy<SessionViewModel> = viewModel()

    override fun getViewModel() = viewModelLazy.value as SessionViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewModel = viewModelLazy.value as SessionViewModel
        viewModel.loadingEvents.removeObserversFor(viewLifecycleOwner, ResultDispatcher(3, viewModel, this))
        viewModel.errorEvents.removeObserversFor(viewLifecycleOwner, InitObserver(this, 0))
        viewModel.navigationEvents.removeObserversFor(viewLifecycleOwner, InitObserver(this, 1))
    }

    /**
     * Nothing is set on the binding, so this layout gets no vm variable from the fragment.
     */
    override fun bindView(binding: InitFragmentBinding, viewModel: SessionViewModel) {
    }
}
