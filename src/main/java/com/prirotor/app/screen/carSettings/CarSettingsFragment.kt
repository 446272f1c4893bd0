/*
 * Shows the settings of one car, backed by a CarSettingsViewModel that Koin creates with
 * defaultUiState as its parameter. On view creation, the navigation carId is stored in
 * selectedCarId. serviceModeSuccess and error are each observed by a CarSettingsEventObserver,
 * told apart by the values 0 and 1. An extra toggle row is inflated into the content layout and
 * fed from errorLiveData.
 */
package com.prirotor.app.screen.carSettings

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.navigation.fragment.navArgs
import app.carsettings.CarSettingsEventObserver
import app.carsettings.CarSettingsFragmentArgs
import app.carsettings.CarSettingsSavedState
import app.carsettings.CarSettingsViewModel
import com.prirotor.app.R
import app.ui.binding.RefreshContentBinding
import app.ui.binding.SwitchRowBinding2
import app.callbacks2.ToolbarFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class CarSettingsFragment : ToolbarFragment<CarSettingsViewModel, RefreshContentBinding>() {

    @get:JvmName("carSettingsViewModel")
    val viewModel: CarSettingsViewModel
            by viewModel { parametersOf(defaultUiState) }

    override fun getViewModel() = viewModel

    override val defaultUiState = CarSettingsSavedState()

    override val layoutId: Int = R.layout.car_settings_fragment
    override val titleId = R.id.car_settings_toolbar

    private val args: CarSettingsFragmentArgs by navArgs()

    override fun onResume() {
        super.onResume()
        mainActivity?.lockDrawer()
    }

    override fun bindView(binding: RefreshContentBinding, viewModel: CarSettingsViewModel) {
        binding.viewModel = viewModel
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.selectedCarId.set(args.carId)
        viewModel.serviceModeSuccess.observe(viewLifecycleOwner, CarSettingsEventObserver(this, 0))

        viewModel.error.observe(viewLifecycleOwner, CarSettingsEventObserver(this, 1))

        // The background-BLE row, which the view model posts to errorLiveData: a second toggle row
        // under the service-mode one.
        val backgroundRow = DataBindingUtil.inflate<SwitchRowBinding2>(layoutInflater, R.layout.settings_toggle_item, binding.binding!!.contentLayout, true)
        // Each new value is pushed into the row through setData for as long as the view lives.
        viewModel.errorLiveData.observe(viewLifecycleOwner) { backgroundRow.setData(it) }
    }

}
