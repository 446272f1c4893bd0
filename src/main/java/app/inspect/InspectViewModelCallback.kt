/*
 * Runs view-model steps chosen by kind. Kind 5 is the setup step: it subscribes new instances of
 * kinds 2, 3 and 4 to the main input, the secondary input and selectedId, then loads the
 * inspection and the car. Other kinds refresh photos, update state, re-validate inputs, push saved
 * car properties to the realtime provider, or track the car-data reload flag. Every kind returns
 * Unit.
 */
package app.inspect

import com.prirotor.app.entity.car.CarPropertiesModel

import kotlin.jvm.internal.Lambda

import util.observeChanges
import inspect.InspectionViewModel
import app.observable.value
import app.observable.update
import app.bluetooth.service.update

// Callback bound to the inspection view model; kind selects the reaction.
class InspectViewModelCallback(
    @JvmField val viewModel: InspectionViewModel,
    @JvmField val kind: Int,
) : Lambda<Any>(1), Function1<Any?, Any> {
    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                viewModel.refreshPhotos()
                viewModel.updateState()
            }
            1 -> {
                viewModel.updateState()
            }
            2 -> {
                viewModel.validateInputs()
            }
            3 -> {
                viewModel.validateInputs()
                viewModel.updateState()
            }
            4 -> {
                // The selection follows selectedId before photos and state refresh, so both see
                // the new choice.
                viewModel.selection.select(viewModel.selectedId.value as Long?)
                viewModel.refreshPhotos()
                viewModel.updateState()
            }
            5 -> {
                observeChanges(viewModel.mainInput, InspectViewModelCallback(viewModel, 2))
                observeChanges(viewModel.secondaryInput, InspectViewModelCallback(viewModel, 3))
                observeChanges(viewModel.selectedId, InspectViewModelCallback(viewModel, 4))
                // Subscriptions are registered before the inspection and the car are loaded.
                viewModel.loadInspection(false)
                viewModel.refreshCar(false)
            }
            6 -> {
                val model = viewModel.carProperties.value as CarPropertiesModel?
                if (model != null) {
                    // A null carId is sent as 0L and a null dataTime as null.
                    viewModel.realtimeDataProvider.update(
                        model.carId ?: 0L,
                        model.properties,
                        model.location,
                        model.hidden,
                        model.isPrivate,
                        model.dataTime?.time,
                    )
                }
                // Runs even when no properties model is present.
                viewModel.onPropertiesSaved()
            }
            else -> {
                val reloaded = value as Boolean?
                if (reloaded == true && viewModel.carDataReloaded.value == false) {
                    viewModel.refreshCar(false)
                }
                // The new value is stored in every case, including null.
                viewModel.carDataReloaded.update(reloaded)
            }
        }
        return Unit
    }
}
