/*
 * Inflates layoutId in onCreateView and wraps the binding in a BindingHolder, which onViewCreated
 * later unwraps before calling bindViewModel, so the view must be created first. onViewCreated
 * also fills uiState and paused from the saved bundle or from defaultUiState(). Pause and resume
 * are forwarded to the view model as onStop and onStart.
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
import app.logging.AppLogger
import viewbinding.BindingHolder

// Base dialog fragment that inflates a data binding layout and keeps its UI state across recreation.
abstract class BindingFragment<VIEWMODEL : BaseViewModel, VIEWBINDING : ViewDataBinding>
    : DialogFragment() {
    lateinit var binding: BindingHolder<VIEWBINDING>
    lateinit var uiState: Parcelable
    var stateRestored = false
    var paused = false

    final override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val b: VIEWBINDING = DataBindingUtil.inflate(inflater, layoutId, container, false)
        // Uses the fragment itself, not its view lifecycle, as the binding's lifecycle owner.
        b.setLifecycleOwner(this)
        binding = BindingHolder<VIEWBINDING>(this, b)
        return b.root
    }

    final override fun onPause() {
        AppLogger.debug(
            javaClass.simpleName
                    + " onPause()"
        )
        viewModel.onStop()
        paused = true
        super.onPause()
    }

    override fun onResume() {
        AppLogger.debug(
            javaClass.simpleName
                    + " onResume(), paused: " + paused
        )
        super.onResume()
        viewModel.onStart()

        // paused is cleared only in onViewCreated, so after the first pause every later resume
        // also calls onResumedAfterPause.
        if (paused) {
            viewModel.onResumedAfterPause()
        }
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        // Without a view nothing is saved, and the next onViewCreated falls back to
        // defaultUiState().
        if (this.view != null) {
            outState.putParcelable("UI_STATE", viewModel.saveState())
            outState.putBoolean("PAUSED", paused)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // A bundle that lacks UI_STATE still yields defaultUiState().
            uiState = savedInstanceState.getParcelable<Parcelable>("UI_STATE") ?: defaultUiState()
            paused = savedInstanceState.getBoolean("PAUSED", false)
            stateRestored = true
        }
        // Once stateRestored is true, a later view creation without a bundle keeps the current
        // uiState and paused.
        if (!stateRestored) {
            uiState = defaultUiState()
            paused = false
            stateRestored = true
        }
        super.onViewCreated(view, savedInstanceState)
        val viewBinding = binding.binding
                ?: throw IllegalStateException("Binding was released")
        bindViewModel(viewBinding, viewModel)
    }

    @get:LayoutRes
    abstract val layoutId: Int

    abstract val viewModel: VIEWMODEL

    abstract fun bindViewModel(viewBinding: VIEWBINDING, viewModel: VIEWMODEL)

    /** The UI state a fresh dialog starts with. */
    abstract val savedState: Parcelable

    fun defaultUiState(): Parcelable = savedState
}
