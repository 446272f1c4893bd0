/*
 * Follows the same lifecycle plan as BindingFragment but as a plain Fragment: the binding follows
 * viewLifecycleOwner, the view model comes from getViewModel(), and bindView runs at the end of
 * onViewCreated. It adds navController, which searches the fragment hierarchy for a
 * NavHostFragment before falling back to the view, and defaultUiState(), which lets subclasses
 * supply the starting UI state through either of two optional properties.
 */
package app.ui.base

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import app.logging.AppLogger
import viewbinding.BindingHolder

abstract class NavBindingFragment<VIEWMODEL : BaseViewModel, VIEWBINDING : ViewDataBinding>
    : Fragment() {
    lateinit var binding: BindingHolder<VIEWBINDING>
    lateinit var uiState: Parcelable
    var stateRestored = false
    var paused = false

    /**
     * Each step up the chain checks the current fragment, then the primary navigation fragment of
     * its parent manager. Example: for a fragment whose parent is a NavHostFragment, the first
     * pass moves up to the parent and the second returns its controller, unless the primary
     * navigation fragment matched first. If no host is found, the view and then a dialog window's
     * decor view are searched, and otherwise an IllegalStateException is thrown.
     */
    val navController: NavController get() {
        var current: Fragment? = this
        while (current != null) {
            if (current is NavHostFragment) {
                return current.navController
            }

            // The parent manager's primary navigation fragment may host the controller
            val primaryHost = current.parentFragmentManager.primaryNavigationFragment
            if (primaryHost is NavHostFragment) {
                return primaryHost.navController
            }
            current = current.parentFragment
        }

        if (getView() != null) {
            return Navigation.findNavController(getView()!!)
        } else {
            val dialogFragment = this as? DialogFragment
            val v = dialogFragment?.dialog?.window?.decorView
            if (v != null) {
                return Navigation.findNavController(v)
            }
        }
        throw IllegalStateException("Fragment " + this + " does not have a NavController set")
    }

    final override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val b: VIEWBINDING = DataBindingUtil.inflate(inflater, layoutId, container, false)
        // Lets bound LiveData follow this fragment's view lifecycle.
        b.setLifecycleOwner(viewLifecycleOwner)
        binding = BindingHolder<VIEWBINDING>(this, b)
        return b.root
    }

    override fun onPause() {
        AppLogger.debug(
            javaClass.simpleName
                    + " onPause()"
        )
        getViewModel().onStop()
        paused = true
        super.onPause()
    }

    override fun onResume() {
        AppLogger.debug(
            javaClass.simpleName
                    + " onResume(), paused: " + paused
        )
        super.onResume()
        getViewModel().onStart()

        // paused is never reset on resume, so every resume after the first pause calls
        // onResumedAfterPause.
        if (paused) {
            getViewModel().onResumedAfterPause()
        }
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        // The UI_STATE and PAUSED keys written here are the ones onViewCreated reads back.
        if (this.view != null) {
            outState.putParcelable("UI_STATE", getViewModel().saveState())
            outState.putBoolean("PAUSED", paused)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            uiState = savedInstanceState.getParcelable<Parcelable>("UI_STATE") ?: defaultUiState()
            paused = savedInstanceState.getBoolean("PAUSED", false)
            stateRestored = true
        }
        // Runs only when no bundle came in and no earlier restore happened.
        if (!stateRestored) {
            uiState = defaultUiState()
            paused = false
            stateRestored = true
        }
        super.onViewCreated(view, savedInstanceState)
        val viewBinding = this.binding
            .binding ?: throw IllegalStateException("Binding was released")
        // binding was set in onCreateView; a released holder makes this throw.
        bindView(viewBinding, this.getViewModel())
    }

    @get:LayoutRes
    abstract val layoutId: Int

    abstract fun getViewModel(): VIEWMODEL

    abstract fun bindView(binding: VIEWBINDING, viewModel: VIEWMODEL)

    /** Id of the screen's toolbar view; 0 when the screen has none. */
    open val titleId: Int get() = 0

    /** The UI state a fresh screen starts with; screens give it as savedState or defaultUiState. */
    open val savedState: Parcelable? get() = null

    open val defaultUiState: Parcelable? get() = null

    /**
     * Prefers the defaultUiState property and falls back to savedState; a subclass overriding
     * neither gets a NullPointerException from the !!.
     */
    open fun defaultUiState(): Parcelable = defaultUiState ?: savedState!!
}
