/*
 * Hosts a help screen inside a toolbar fragment. A lazily created HelpViewModel is bound to the
 * layout as vm. After the view exists, four of the view model's event streams are each passed to
 * removeObserversFor with the view lifecycle owner and a HelpActionHandler; the handlers differ
 * only in the integer 0 to 3 passed with the fragment.
 */
package com.prirotor.app.screen.help

import android.os.Bundle
import android.view.View
import app.ui.binding.HelpFragmentBinding
import com.prirotor.app.R
import app.format.removeObserversFor
import app.help.HelpActionHandler
import app.help.HelpViewModel
import app.help.MenuLinksState
import parameters.ViewModelParameters
import app.puk.callbacks.FragmentArgumentsProvider
import app.puk.callbacks.ViewModelCreator
import app.callbacks2.ToolbarFragment

class HelpFragment : ToolbarFragment<HelpViewModel, HelpFragmentBinding>() {
    override val layoutId = R.layout.help_fragment
    override val titleId = 2131296677

    override val savedState = MenuLinksState(null)

    /**
     * NONE skips locking, so this lazy must only be read from one thread; both readers here are
     * lifecycle callbacks.
     */
    private val viewModelLazy = lazy(
            LazyThreadSafetyMode.NONE,
            ViewModelCreator(this, FragmentArgumentsProvider(this, 17), ViewModelParameters(this, 4), 10)
    )

    override fun getViewModel(): HelpViewModel = viewModelLazy.value as HelpViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewModel = viewModelLazy.value as HelpViewModel
        // Using viewLifecycleOwner rather than the fragment ties each handler to the current view,
        // which matters because a fragment can outlive its view.
        viewModel.toastEvent.removeObserversFor(viewLifecycleOwner, HelpActionHandler(this, 0))
        viewModel.dialogEvent.removeObserversFor(viewLifecycleOwner, HelpActionHandler(this, 1))
        viewModel.reviewEvent.removeObserversFor(viewLifecycleOwner, HelpActionHandler(this, 2))
        viewModel.errorEvent.removeObserversFor(viewLifecycleOwner, HelpActionHandler(this, 3))
    }

    override fun bindView(binding: HelpFragmentBinding, viewModel: HelpViewModel) {
        binding.vm = viewModel
    }
}
