package com.prirotor.app.screen.puk

import A0.LazyFactory
import A5.AuthViewModel
import A5.FragmentArgumentsProvider
import A5.ParcelableTextState
import A5.PukEventObserver
import A5.PukStateObserver
import A5.ViewModelCreator
import K4.ToolbarFragment
import K5.InspectBackHandler
import K5.InspectDialogCallbacks
import L4.PukFragmentBinding
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.prirotor.app.R
import app.format.removeObserversFor

class PukFragment : ToolbarFragment<AuthViewModel, PukFragmentBinding>(), InspectDialogCallbacks, InspectBackHandler {
    override val layoutId: Int = R.layout.puk_fragment

    override val viewModel: AuthViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        ViewModelCreator(this, FragmentArgumentsProvider(this, 0), LazyFactory(this, 1), 0)
    )

    override val defaultUiState: Parcelable = ParcelableTextState(false, null)

    override val titleId: Int = R.id.puk

    override fun bindView(binding: PukFragmentBinding, model: AuthViewModel) {
        binding.viewModel = model
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.apply {
            loginLoading.removeObserversFor(viewLifecycleOwner, PukEventObserver(this@PukFragment, this, 0))
            sessionState.removeObserversFor(viewLifecycleOwner, PukStateObserver(this@PukFragment, 0))
            tokenState.removeObserversFor(viewLifecycleOwner, PukStateObserver(this@PukFragment, 1))
            userEvent.removeObserversFor(viewLifecycleOwner, PukEventObserver(this@PukFragment, this, 1))
            errorEvent.removeObserversFor(viewLifecycleOwner, PukStateObserver(this@PukFragment, 2))
        }
    }

    override fun onResume() {
        super.onResume()

        val activity = requireMainActivity()

        activity?.lockDrawer()
    }

    override fun onBackPressed(): Boolean {
        viewModel.loadingState.value = true

        requireMainActivity()?.showLoginPrompt()

        return true
    }

    override fun onDismissRequested(): Boolean {
        viewModel.loadingState.value = true

        requireMainActivity()?.showLoginPrompt()

        return true
    }
}
