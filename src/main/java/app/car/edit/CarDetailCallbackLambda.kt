/*
 * Reacts to observer notifications for the car detail view model, picking the action by caseId:
 * cases 0 to 4 reload car data, case 5 refreshes the selection, case 6 pushes the current car
 * properties to the realtime data provider and then reloads everything, and any other case treats
 * the value as the new pending flag. Only that last branch reads the value argument.
 */
package app.car.edit

import com.prirotor.app.entity.car.CarPropertiesModel
import app.bluetooth.service.update

/** [caseId] selects which observer callback of the view model this instance performs. */
class CarDetailCallbackLambda(private val viewModel: CarDetailViewModel, private val caseId: Int) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (this.caseId) {
            0, 1, 2, 3, 4 -> {
                viewModel.loadCarData(false)
                return
            }
            5 -> {
                CarDetailViewModel.updateSelection(viewModel)
                return
            }
            6 -> {
                val carPropertiesModel = this.viewModel.carPropertiesState.get() as CarPropertiesModel?
                if (carPropertiesModel != null) {
                    val carId = carPropertiesModel.carId
                    // A missing car id is sent to the provider as 0, and reloadAll runs even when
                    // no properties are held.
                    val longValue = carId ?: 0L
                    val properties = carPropertiesModel.properties
                    val location = carPropertiesModel.location
                    val hidden = carPropertiesModel.hidden
                    val isPrivate = carPropertiesModel.isPrivate
                    val dataTime = carPropertiesModel.dataTime
                    val time: Long? = dataTime?.time
                    this.viewModel.realtimeDataProvider.update(longValue, properties, location, hidden, isPrivate, time)
                }
                this.viewModel.reloadAll()
                return
            }
            else -> {
                val booleanValue2 = value as Boolean?
                if (booleanValue2 == true && this.viewModel.pendingState.get() == false) {
                    this.viewModel.loadCarData(false)
                }
                this.viewModel.pendingState.set(booleanValue2)
                return
            }
        }
    }
}
