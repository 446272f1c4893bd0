/*
 * Recomputes the car's state for the inspection screen from the view model's current car, the
 * Bluetooth connection and the active car capabilities. It publishes the mapped state, an optional
 * status item list and whether submitting is allowed, then schedules updateButtons on the main
 * thread.
 */
package app.inspect

import app.bluetooth.ConnectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import status.StatusItem
import inspect.InspectionViewModel
import app.observable.value

public class RefreshCarStateLambda(viewModel: InspectionViewModel) {
    private val viewModel: InspectionViewModel

    init {
        this.viewModel = viewModel
    }

    public operator fun invoke() {
        val isConnected = this.viewModel.bluetoothProvider.service.connectionState.value == ConnectionState.CONNECTED
        // Selection is required unless the capabilities report nonExclusive for the current
        // connection state; missing capabilities count as required.
        val isRequired = !(this.viewModel.settingsProvider.getActiveCarCapabilities()?.hasFeature("nonExclusive", isConnected) ?: false)
        val car = this.viewModel.car.value
        if (car != null) {
            val carState = this.viewModel.carMapper.map(
                null,
                car,
                this.viewModel.settingsProvider.getActiveCarCapabilities(),
                null,
                null,
                false,
                false,
                false,
                null
            )
            this.viewModel.errorLiveData.k(carState)
            val isSelected = carState.selected
            val list: List<StatusItem>?
            if (!isRequired || this.viewModel.isLocalMode.value) {
                list = null
            } else {
                list = listOf(
                    StatusItem(
                        carState.detail,
                        2131165424,
                        if (isSelected) 2131165402 else 2131165480
                    )
                )
            }
            this.viewModel.submittedLiveData.k(list)
            // Submitting is allowed once the car is selected or when selection is not required;
            // with no car, nothing here changes and only updateButtons runs.
            this.viewModel.canSubmit.setValue(isSelected || !isRequired)
        }
        CoroutineScope(Dispatchers.Main).launch {
            this@RefreshCarStateLambda.viewModel.updateButtons()
        }
    }
}
