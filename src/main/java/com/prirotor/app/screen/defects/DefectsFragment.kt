/*
 * Lists the defects of one car through DefectsViewModel, bound to a refreshable list layout. The
 * car id arrives in the navigation args rather than in the view model's constructor, so it is
 * pushed into carIdState once the view exists. The fragment then passes the selection, click,
 * new-defect and error events to observer objects built around itself.
 */
package com.prirotor.app.screen.defects

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.navArgs
import app.callbacks2.ToolbarFragment
import app.ui.binding.RefreshListBinding2
import app.reservations.viewmodel.ResultDispatcher
import app.screen.defects.DefectsLiveDataObserver
import app.screen.defects.DefectsFragmentArgs
import app.screen.defects.DefectsSavedState
import app.screen.defects.DefectsViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class DefectsFragment : ToolbarFragment<DefectsViewModel, RefreshListBinding2>() {
    override val layoutId: Int = 2131492912
    override val titleId: Int = 2131296587
    private val viewModelDelegate by navArgs<DefectsFragmentArgs>()
    override val savedState = DefectsSavedState(null, null)

    private val viewModelLazy: Lazy<DefectsViewModel> = viewModel { parametersOf(savedState) }

    override fun getViewModel() = viewModelLazy.value

    override fun bindView(viewBinding: RefreshListBinding2, viewModel: DefectsViewModel) {
        viewBinding.viewModel = viewModel
    }

    override fun onResume() {
        super.onResume()
        // Locks the drawer on every resume; this is skipped when mainActivity is null.
        mainActivity?.lockDrawer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(viewModelLazy.value) {
            carIdState.set(viewModelDelegate.carId)

            //observe selected defect and fire toDefectDetails
            selectedDefect.observe(viewLifecycleOwner, DefectsLiveDataObserver(this@DefectsFragment, 0))

            //observe clicked defect and fire onDefectClicked
            clickedDefect.observe(viewLifecycleOwner, DefectsLiveDataObserver(this@DefectsFragment, 1))

            //observe new defect link and fire addNewDefect
            newDefectLink.observe(viewLifecycleOwner, ResultDispatcher(2, this@DefectsFragment, this))

            // Errors reuse DefectsLiveDataObserver, set apart from the selection and click
            // observers only by the integer passed with the fragment.
            errorState.observe(viewLifecycleOwner, DefectsLiveDataObserver(this@DefectsFragment, 2))
        }
    }
}
