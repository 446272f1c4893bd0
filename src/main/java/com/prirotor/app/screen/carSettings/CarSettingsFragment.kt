package com.prirotor.app.screen.carSettings

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.navArgs
import app.carsettings.CarSettingsFragmentArgs
import app.carsettings.CarSettingsSavedState
import app.carsettings.CarSettingsViewModel
import com.prirotor.app.R
import app.ui.binding.RefreshContentBinding
import extensions.observeWith
import app.callbacks2.ToolbarFragment

class CarSettingsFragment : ToolbarFragment<CarSettingsViewModel, RefreshContentBinding>() {

    override val viewModel: CarSettingsViewModel
            by viewModelCreator()

    override val defaultUiState = CarSettingsSavedState()

    override val layoutId: Int = R.layout.fragment_car_settings
    override val titleId = R.id.carSettingsFragment

    private val args: CarSettingsFragmentArgs by navArgs()

    override fun onResume() {
        super.onResume()
        // The drawer is locked again on every resume.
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
        // The id is set before the observers are attached.
        viewModel.selectedCarId.set(args.carId)
        // The context is null once the fragment is detached, and then the toast is skipped.
        viewModel.serviceModeSuccess.observeWith(viewLifecycleOwner) { msg ->
            context?.toast(msg)
        }

        viewModel.error.observeWith(viewLifecycleOwner) { msg ->
            context?.toast(msg)
        }
    }

}
