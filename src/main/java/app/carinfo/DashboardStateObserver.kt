/*
 * Reacts to changes in DashboardViewModel state, with the [kind] fixed at construction choosing
 * the follow-up work. Kinds 5, 8 and 9 read the latest carsState, carPropertiesState or
 * carCapabilitiesState value and copy parts of it into settingsProvider or realtimeDataProvider.
 * Most branches end by calling mapData(); kinds 4, 6, 7, 12, 14 and the default do not, and kind 8
 * does only when properties are present. Kind 14 and the default store the incoming flag and act
 * only when it moves from false to true.
 */
package app.carinfo

import app.car.capabilities.CarCapabilities
import app.observable.value
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.car.CarPropertiesModel

/**
 * Observer callbacks of DashboardViewModel, selected by [kind].
 */
class DashboardStateObserver(
    val viewModel: DashboardViewModel,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0, 1 -> {
                // p1 must be a non-null Boolean. When it is true, the Bluetooth service is
                // resynced before mapData.
                val refreshCars = p1 as Boolean
                val vm = viewModel
                if (refreshCars) vm.syncBluetoothService(true)
                vm.mapData()
                return Unit
            }

            2 -> {
                viewModel.mapData()
                return Unit
            }

            // These kinds only remap, exactly like kind 2.
            3, 10, 11, 13 -> {
                viewModel.mapData()
                return Unit
            }

            4, 5 -> {
                // Kind 4 skips all of this and only schedules a refresh.
                if (kind == 5) {
                    // Cars loaded: update the active car's name and box info
                    val vm = viewModel
                    val carList = vm.carsState.value as List<*>?
                    if (carList != null) {
                        val activeCar = carList.firstOrNull { car ->
                            val carId = (car as CarModel).carId
                            // resolveCarId is called for each list element. A null id matches no
                            // car, so no name or box info is stored.
                            val activeId = vm.resolveCarId()
                            activeId != null && carId == activeId
                        } as CarModel?
                        if (activeCar != null) {
                            val carName = activeCar.singleLineName
                            vm.settingsProvider.setActiveCarName(carName)
                            vm.settingsProvider.setActiveCarBoxInfo(activeCar.boxInfo)
                        }
                    }
                    val carsList = vm.carsState.value as Collection<*>?

                    val refreshing = vm.refreshingLiveData
                    // A non-empty list, e.g. 2 cars, passes false to k and calls
                    // refreshWithDefaults(vm, false, 15). A null or empty list only passes true.
                    if (carsList != null && !carsList.isEmpty()) {
                        refreshing.k(false)
                        DashboardViewModel.refreshWithDefaults(vm, false, 15)
                    } else {
                        refreshing.k(true)
                    }
                    vm.mapData()
                    return Unit
                }
                viewModel.scheduleRefresh()
                return Unit
            }

            6, 7 -> {
                viewModel.launchDataRefresh()
                return Unit
            }

            8 -> {
                // Car properties loaded: update settings and realtime data
                val vm = viewModel
                val carInfo = vm.carPropertiesState.value as CarPropertiesModel?
                if (carInfo != null) {
                    vm.settingsProvider.setActiveCarNeedsInspection(carInfo.requestTakeOver)
                    // A null carId is sent as 0L rather than skipping the update. A null dataTime
                    // sends null millis.
                    val carIdLong = carInfo.carId?.toLong() ?: 0L
                    val properties = carInfo.properties
                    val location = carInfo.location
                    val hidden = carInfo.hidden
                    val isPrivate = carInfo.isPrivate
                    val dataTimeObj = carInfo.dataTime
                    val timeMillis = dataTimeObj?.time
                    vm.realtimeDataProvider.updateParameters(
                        carIdLong,
                        properties,
                        location,
                        hidden,
                        isPrivate,
                        timeMillis
                    )
                    val visibleFlag = vm.visibleFlag
                    // When visibleFlag is set, updatingFlag is cleared. visibleFlag itself is
                    // cleared only if activeFlag is false, so an active view keeps it set.
                    if (visibleFlag.value) {
                        vm.updatingFlag.setValue(false)
                        if (!vm.activeFlag.value) {
                            visibleFlag.setValue(false)
                        }
                    }
                    // The properties path resyncs with false, while kind 9 below resyncs with
                    // true.
                    vm.syncBluetoothService(false)
                    vm.mapData()
                }
                return Unit
            }

            9 -> {
                // Car capabilities loaded
                val vm = viewModel
                val capabilities = vm.carCapabilitiesState.value as CarCapabilities?
                if (capabilities != null) {
                    vm.settingsProvider.setActiveCarCapabilities(capabilities)
                }
                // The resync and remap run even when no capabilities are loaded.
                vm.syncBluetoothService(true)
                vm.mapData()
                return Unit
            }

            12 -> {
                viewModel.bannerEvent.k(null)
                return Unit
            }

            14 -> {
                val attached = p1 as Boolean?
                val vm = viewModel
                if (attached == true) {
                    // The service syncs only on a false-to-true change. For example, a stored
                    // false with p1 true syncs, while a stored null with p1 true does not. The new
                    // value, even null, is then stored.
                    if (vm.lastStateHolder.value == false) {
                        vm.syncBluetoothService(true)
                    }
                }
                vm.lastStateHolder.setValue(attached)
                return Unit
            }

            else -> {
                val attached = p1 as Boolean?
                val vm = viewModel
                if (attached == true) {
                    // A refresh runs only when attachedState moves from false to true. The label
                    // is updated on every call, after the new value is stored.
                    if (vm.attachedState.value == false) {
                        DashboardViewModel.refreshWithDefaults(vm, false, 15)
                    }
                }
                vm.attachedState.setValue(attached)
                DashboardViewModel.updateConnectionLabel(vm)
                return Unit
            }
        }
    }
}
