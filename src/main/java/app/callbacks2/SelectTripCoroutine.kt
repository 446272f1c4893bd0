/*
 * Builds car entries from the raw list through the factory held by analyticsLazy. It then writes
 * the entry matching carId into the user store as the active car, with its name, box info,
 * capabilities and inspection flag.
 */
package app.callbacks2

import app.car.capabilities.CarCapabilities
import app.car.db.CarInfoFactory
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.app.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Stores the car with [carId] and its capabilities as the active car,
 * then navigates on the main thread.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun selectTrip(
    activity: MainActivity,
    cars: List<*>,
    carId: Long,
    caps: CarCapabilities?
) {
    val wrapper = activity.analyticsLazy.value as CarInfoFactory
    val list = wrapper.buildCarList(cars as List<CarModel>, null)
    // When no entry matches, the store is left unchanged, but loading still ends and navigation
    // still happens.
    val car = list.firstOrNull { it.carId == carId }
    if (car != null) {
        val store = activity.userStore
        store.setActiveCarId(car.carId)
        store.setActiveCarName(car.singleLineName?.toString())
        store.setActiveCarBoxInfo(car.boxInfo)
        store.setActiveCarCapabilities(caps)
        store.setActiveCarNeedsInspection(car.needsInspection)
    }
    activity.loadingState.set(false)
    // Navigation is posted to a Main-dispatched scope, so it runs on the main thread whatever
    // dispatcher calls this suspend function.
    CoroutineScope(Dispatchers.Main).launch {
        navigateHome(activity)
    }
}
