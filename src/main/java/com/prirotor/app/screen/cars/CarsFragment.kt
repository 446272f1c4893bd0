/*
 * Shows cars through CarsViewModel bound to a SearchBinding layout, and turns the view model's
 * actions into navigation. The fragment reads CarsFragmentArgs from its arguments and hands them,
 * with savedState, to Koin to build the view model. On each view creation it subscribes to four
 * event streams (activation, defects, return and errors), sending each to a navigate call or to
 * the main activity's error handler.
 */
package com.prirotor.app.screen.cars

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import app.car.db.CarView
import app.login.auth.LoginNavDirections
import com.prirotor.app.R
import androidx.navigation.fragment.navArgs
import app.callbacks2.ToolbarFragment
import cars.CarsFragmentArgs
import cars.CarsSavedState
import cars.CarsViewModel
import app.ui.binding.SearchBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import util.observeValue

class CarsFragment : ToolbarFragment<CarsViewModel, SearchBinding>() {
    override val layoutId = 2131492906
    override val titleId = 2131296497
    /**
     * Parsed once, on first use; when the fragment has no arguments, an empty Bundle is parsed
     * instead.
     */
    private val viewModelDelegate by lazy { CarsFragmentArgs.fromBundle(arguments ?: android.os.Bundle()) }
    override val savedState = CarsSavedState(null, null, false)

    private val viewModelLazy: Lazy<CarsViewModel> = viewModel { parametersOf(viewModelDelegate, savedState) }

    override fun getViewModel(): CarsViewModel = viewModelLazy.value

    override fun bindView(viewBinding: SearchBinding, viewModel: CarsViewModel) {
        viewBinding.viewModel = viewModel
    }

    override fun onResume() {
        super.onResume()
        mainActivity?.lockDrawer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModelLazy.value.apply {
            // The observers are tied to viewLifecycleOwner, so they are dropped with the view and
            // registered again when the view is recreated.
            activateAction.observeValue(viewLifecycleOwner) { toCarDetails(it) }
            defectsAction.observeValue(viewLifecycleOwner) { toDefects(it) }
            errorEvent.observeValue(viewLifecycleOwner) { mainActivity?.handleError(it) }
            returnAction.observeValue(viewLifecycleOwner) { toReturn(it) }
        }
    }

    /** The chosen car is now the active one: the dashboard shows it. */
    private fun toCarDetails(car: CarView) = navController.navigate(LoginNavDirections(0, 0, 0, false))

    /**
     * The defects screen reads the car under the key "carId".
     */
    private fun toDefects(car: CarView) = navController.navigate(R.id.defectsFragment, bundleOf("carId" to car.carId))

    /** Returning the car is its return inspection. */
    private fun toReturn(car: CarView) = navController.navigate(R.id.inspectFragment, bundleOf("carId" to car.carId, "takeoverMode" to false))
}
