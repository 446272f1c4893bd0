package com.prirotor.app.screen.login

import A5.FragmentArgumentsProvider
import A5.ViewModelCreator
import J6.FragmentCallback
import K4.ToolbarFragment
import L4.LoginFragmentBinding
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.prirotor.app.R
import app.format.removeObserversFor
import app.carinfo.DashboardSwitchFunction
import app.login.auth.LoginAuthObserver
import app.login.auth.LoginLinkObserver
import app.login.auth.LoginUiState
import app.login.auth.LoginViewModel

class LoginFragment : ToolbarFragment<LoginViewModel, LoginFragmentBinding>() {
    override val layoutId: Int = R.layout.login_fragment

    override val viewModel: LoginViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        ViewModelCreator(this, FragmentArgumentsProvider(this, 21), DashboardSwitchFunction(this, 8), 12)
    )

    override val defaultUiState: Parcelable = LoginUiState(false, null, null, null, false)

    override fun bindView(binding: LoginFragmentBinding, model: LoginViewModel) {
        binding.viewModel = model
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.apply {
            dialogEvent.removeObserversFor(viewLifecycleOwner, LoginAuthObserver(this@LoginFragment, 0))
            messageEvent.removeObserversFor(viewLifecycleOwner, LoginAuthObserver(this@LoginFragment, 1))
            navigationEvent.removeObserversFor(viewLifecycleOwner, LoginLinkObserver(this@LoginFragment, this, 0))
            identityEvent.removeObserversFor(viewLifecycleOwner, LoginLinkObserver(this@LoginFragment, this, 1))
            errorEvent.removeObserversFor(viewLifecycleOwner, LoginLinkObserver(this@LoginFragment, this, 2))
        }
    }

    override fun onResume() {
        super.onResume()

        requireMainActivity()?.pendingCallback = FragmentCallback(this, 10)
        requireMainActivity()?.lockDrawer()
    }

    // The login screen shows no toolbar title.
    override val titleId: Int
        get() = 0
}
