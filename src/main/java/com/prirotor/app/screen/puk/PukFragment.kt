/*
 * Builds the PUK screen: a lazily created AuthViewModel is bound to the layout, and once the view
 * exists five of its streams are paired with PukStateObserver or PukEventObserver instances under
 * viewLifecycleOwner. The drawer is locked on each resume. Back presses and navigate-up share one
 * path that sets the view model's loadingState and asks the main activity for the login prompt.
 */
package com.prirotor.app.screen.puk

import app.puk.callbacks.LazyFactory
import app.puk.callbacks.AuthViewModel
import app.puk.callbacks.FragmentArgumentsProvider
import app.puk.callbacks.ParcelableTextState
import app.puk.callbacks.PukEventObserver
import app.puk.callbacks.PukStateObserver
import app.puk.callbacks.ViewModelCreator
import app.callbacks2.ToolbarFragment
import app.ui.base.InspectBackHandler
import app.ui.base.InspectDialogCallbacks
import app.ui.binding.PukFragmentBinding
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.prirotor.app.R
import app.format.removeObserversFor

class PukFragment : ToolbarFragment<AuthViewModel, PukFragmentBinding>(), InspectDialogCallbacks, InspectBackHandler {
    override val layoutId: Int = R.layout.puk_fragment

    /**
     * This is created without synchronization on the first getViewModel() call, and every later
     * call returns the same instance cast to AuthViewModel.
     */
    private val viewModelLazy = lazy(
        LazyThreadSafetyMode.NONE,
        ViewModelCreator(this, FragmentArgumentsProvider(this, 0), LazyFactory(this, 1), 0)
    )

    override fun getViewModel(): AuthViewModel = viewModelLazy.value as AuthViewModel

    override val defaultUiState: Parcelable = ParcelableTextState(false, null)

    override val titleId: Int = R.id.puk

    override fun bindView(binding: PukFragmentBinding, model: AuthViewModel) {
        binding.viewModel = model
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getViewModel().apply {
            refreshing.removeObserversFor(viewLifecycleOwner, PukStateObserver(this@PukFragment, this, 0))
            sessionState.removeObserversFor(viewLifecycleOwner, PukEventObserver(this@PukFragment, 0))
            tokenState.removeObserversFor(viewLifecycleOwner, PukEventObserver(this@PukFragment, 1))
            userEvent.removeObserversFor(viewLifecycleOwner, PukStateObserver(this@PukFragment, this, 1))
            errorEvent.removeObserversFor(viewLifecycleOwner, PukEventObserver(this@PukFragment, 2))
        }
    }

    override fun onResume() {
        super.onResume()

        val activity = getMainActivity()

        activity?.lockDrawer()
    }

    /**
     * Returning true reports the press as handled. loadingState is set to true even when
     * getMainActivity() returns null and no prompt appears.
     */
    override fun onBackPressed(): Boolean {
        getViewModel().loadingState.set(true)

        getMainActivity()?.showLoginPrompt()

        return true
    }

    /**
     * This repeats onBackPressed step for step, so the up arrow and the back key leave the screen
     * in the same state.
     */
    override fun onNavigateUp(): Boolean {
        getViewModel().loadingState.set(true)

        getMainActivity()?.showLoginPrompt()

        return true
    }
}
