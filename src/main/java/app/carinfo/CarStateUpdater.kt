package app.carinfo

import app.car.capabilities.CarCapabilities
import com.prirotor.app.entity.car.CarDetailModel
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.car.CarPropertiesModel
import com.prirotor.app.entity.car.PrivateSettingModel

class CarStateUpdater(private val owner: DashboardViewModel) {
    fun update() {
        // Mapping runs only once cars are present. The other states may still be null and are
        // passed as they are.
        val currentCars = owner.carsState.get() as List<CarModel>?
        if (currentCars != null) {
            val liveData = owner.carLiveData
            val properties = owner.carPropertiesState.get() as CarPropertiesModel?
            val capabilities = owner.carCapabilitiesState.get() as CarCapabilities?
            val detail = owner.carDetailState.get() as CarDetailModel?
            val privateSettings = owner.privateSettingState.get() as PrivateSettingModel?
            val isCommandPending = owner.commandPending.get()
            val isSubscribed = owner.subscribed.get()
            val isReady = owner.hasDataFlag.get()
            liveData.setValue(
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
            // Loading is cleared only after a mapped state is published.
            owner.loading.set(false)
        }
        // Runs on every update, whether or not cars were present.
        owner.bannerEvent.k(null)
    }
}
