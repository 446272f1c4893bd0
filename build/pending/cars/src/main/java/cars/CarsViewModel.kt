package cars

import android.os.Parcelable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.auth.AppSettings
import app.auth.FavoriteCache
import app.auth.PendingBinding
import app.bluetooth.service.BluetoothScanController
import app.callbacks2.ApiResponseCallback
import app.car.capabilities.CarCapabilities
import app.car.db.CarInfoFactory
import app.car.db.CarView
import app.car.lambdas.RemoteRepository
import app.logging.AppLogger
import app.ui.base.BaseViewModel
import app.ui.event.Event
import com.prirotor.app.entity.car.CarModel
import viewmodels.PagingListener

/**
 * The cars list: loads the user's cars, shows them as rows filtered by the search text, keeps the
 * favourites and makes a car the active one before an action (dashboard, defects, return) runs on
 * it.
 */
class CarsViewModel(
    val repository: RemoteRepository,
    val carMapper: CarInfoFactory,
    val favorites: FavoriteCache,
    val activeCarStore: AppSettings,
    val carSelector: BluetoothScanController,
    val args: CarsFragmentArgs,
    uiState: CarsSavedState
) : BaseViewModel() {
    val cars = MutableLiveData<List<*>?>(uiState.cars)
    /** Every car as a row. */
    val carListData = MutableLiveData<List<CarView>?>()
    /** The rows that match the search text. */
    val carList = MutableLiveData<List<CarView>?>()
    val loadingState = MutableLiveData(false)
    /** A car action is waiting for the car's capabilities. */
    val loading = ObservableBoolean(false)
    val refreshing = ObservableBoolean(false)
    val searchText = ObservableField<String>(uiState.searchText)
    val searchVisible = ObservableBoolean(uiState.searchVisible)
    val searchFocus = MutableLiveData(false)
    val searchAction = MutableLiveData<Any?>()
    /** Scrolling the list takes the focus off the search field. */
    val scrollListener = PagingListener { searchFocus.postValue(false) }
    val errorEvent = Event<Throwable>()
    val activateAction = Event<CarView>()
    val defectsAction = Event<CarView>()
    val returnAction = Event<CarView>()

    private val carsObserver = Observer<List<*>?> { rebuild() }

    init {
        cars.observeForever(carsObserver)
        registerCallback(searchText) { filter() }
        loadCars(false)
    }

    fun loadCars(force: Boolean) {
        loadingState.value = true
        repository.fetchUserProfile(ApiResponseCallback(this, 2), !force)
    }

    /** Pull to refresh: the cars are fetched again from the server. */
    fun setRefreshing(refreshing: Boolean) {
        this.refreshing.set(refreshing)
        if (refreshing) loadCars(true)
    }

    override fun reload() = loadCars(true)

    /** Called with the favourites whenever they change: the rows are built again. */
    fun onFavoritesChanged(entries: List<*>?) = rebuild()

    /** Runs [event] for [car] once its capabilities are known (they go with the active car). */
    fun perform(car: CarView, event: Event<CarView>) {
        loading.set(true)
        repository.fetchVehicleInfo(car.carId, PendingBinding(this, car, event, 1), false)
    }

    /** A tap on a car's card: it becomes the active car, then [event] (or the dashboard) follows. */
    fun select(car: CarView, event: Event<CarView>?) = perform(car, event ?: activateAction)

    /** Makes [car] the active car, then fires [event] with it. */
    fun handleCarAction(car: CarView, capabilities: CarCapabilities?, event: Event<CarView>) {
        AppLogger.debug("handleCarAction(${car.carId})")
        val model = (cars.value as List<CarModel>?)?.firstOrNull { it.carId == car.carId }
        activeCarStore.setActiveCarId(car.carId)
        activeCarStore.setActiveCarName(car.singleLineName.toString())
        activeCarStore.setActiveCarBoxInfo(car.boxInfo)
        activeCarStore.setActiveCarCapabilities(capabilities)
        activeCarStore.setActiveCarNeedsInspection(model?.requestTakeOver ?: car.needsInspection)
        carSelector.startScanning(true, false)
        event.postValue(car)
    }

    private fun rebuild() {
        val models = cars.value as List<CarModel>? ?: return
        val rows = carMapper.buildCarList(models, this)
        carListData.postValue(rows)
        loadingState.postValue(false)
        refreshing.set(false)
        filter(rows)
    }

    private fun filter(rows: List<CarView>? = carListData.value) {
        val text = searchText.get()?.trim().orEmpty()
        carList.postValue(if (text.isEmpty()) rows else rows?.filter {
            it.title?.contains(text, true) == true || it.subtitle?.contains(text, true) == true ||
                it.singleLineName?.contains(text, true) == true
        })
    }

    override fun saveState(): Parcelable =
        CarsSavedState(cars.value as List<CarModel>?, searchText.get(), searchVisible.get())

    override fun onDestroy() = cars.removeObserver(carsObserver)
}
