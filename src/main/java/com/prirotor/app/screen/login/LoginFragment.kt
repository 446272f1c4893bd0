/*
 * Builds the login screen on top of ToolbarFragment. The view model is created lazily on the first
 * getViewModel() call and handed to the binding in bindView. Once the view exists, each of the
 * view model's five event streams is passed to removeObserversFor with viewLifecycleOwner and its
 * own observer. On every resume the host activity gets a fresh pending callback and its drawer is
 * locked.
 */
package com.prirotor.app.screen.login

import app.puk.callbacks.FragmentArgumentsProvider
import app.puk.callbacks.ViewModelCreator
import app.login.auth.FragmentCallback
import app.callbacks2.ToolbarFragment
import app.ui.binding.LoginFragmentBinding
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

    /**
     * LazyThreadSafetyMode.NONE adds no locking, so the creator runs on first access and its
     * result is reused for the life of the fragment.
     */
    private val viewModelLazy = lazy(
        LazyThreadSafetyMode.NONE,
        ViewModelCreator(this, FragmentArgumentsProvider(this, 21), DashboardSwitchFunction(this, 8), 12)
    )

    override fun getViewModel(): LoginViewModel = viewModelLazy.value as LoginViewModel

    override val defaultUiState: Parcelable = LoginUiState(false, null, null, null, false)

    override fun bindView(binding: LoginFragmentBinding, model: LoginViewModel) {
        binding.viewModel = model
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getViewModel().apply {
            dialogEvent.removeObserversFor(viewLifecycleOwner, LoginLinkObserver(this@LoginFragment, 0))
            messageEvent.removeObserversFor(viewLifecycleOwner, LoginLinkObserver(this@LoginFragment, 1))
            navigationEvent.removeObserversFor(viewLifecycleOwner, LoginAuthObserver(this@LoginFragment, this, 0))
            identityEvent.removeObserversFor(viewLifecycleOwner, LoginAuthObserver(this@LoginFragment, this, 1))
            errorEvent.removeObserversFor(viewLifecycleOwner, LoginAuthObserver(this@LoginFragment, this, 2))
        }
    }

    override fun onResume() {
        super.onResume()

        // Both calls are safe calls, so when no main activity is attached neither the callback nor
        // the drawer lock is applied.
        getMainActivity()?.pendingCallback = FragmentCallback(this, 10)
        getMainActivity()?.lockDrawer()
    }

    // The login screen shows no toolbar title.
    override val titleId: Int
        get() = 0
}
