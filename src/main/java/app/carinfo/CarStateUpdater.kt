/*
 * Rebuilds the car info shown on the dashboard from the owner's separately loaded states.
 */
package app.carinfo

import app.cardata.CarCapabilities
import com.prirotor.app.entity.car.CarDetailModel
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.car.CarPropertiesModel
import com.prirotor.app.entity.car.PrivateSettingModel

class CarStateUpdater(private val owner: DashboardViewModel) {
    /**
     * If carsState.get() gives null, carLiveData is left alone. Otherwise this reads properties,
     * capabilities, detail, private settings and three flags. carMapper.findAndCreateCarInfo
     * combines them with the cars list, the result goes to carLiveData, and loading then gets
     * false.
     */
    fun update() {
        val currentCars = owner.carsState.get() as List<CarModel>?
        if (currentCars != null) {
            val liveData = owner.carLiveData
            val properties = owner.carPropertiesState.b as CarPropertiesModel?
            val capabilities = owner.carCapabilitiesState.b as CarCapabilities?
            val detail = owner.carDetailState.b as CarDetailModel?
            val privateSettings = owner.privateSettingState.b as PrivateSettingModel?
            val isCommandPending = owner.commandPending.b
            val isSubscribed = owner.subscribed.b
            val isReady = owner.hasDataFlag.b
            liveData.k(
                owner.carMapper.findAndCreateCarInfo(
                    currentCars,
                    properties,
                    capabilities,
                    detail,
                    privateSettings,
                    isCommandPending,
                    isSubscribed,
                    isReady,
                    owner
                )
            )
            owner.loading.e(false)
        }
        // bannerEvent receives null on every call, even when there are no cars.
        owner.bannerEvent.k(null)
    }
}
