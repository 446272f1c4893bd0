/*
 * Holds the state of a car detail edit screen and drives the requests that fill it. Observable
 * fields hold the car list, detail, parking places, fuel types, properties and edit body; they are
 * seeded from a CarEditDraft and written back by saveState. A CarDetailCallbackLambda registered
 * on seven of the fields reacts to their changes. loadCarData starts the first missing request and
 * returns, and each request is guarded by its own AtomicBoolean and answered by a
 * CarDetailRequestCallback with its own code. The start, stop and destroy hooks attach and detach
 * the network, realtime and Bluetooth listeners and the TimeoutTimer, and uploadAvatar passes
 * image uploads to CarDetailLambda.
 */
package app.car.edit

import androidx.databinding.ObservableField
import androidx.databinding.ObservableBoolean
import app.observable.value
import app.ui.event.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.net.Uri
import android.os.CountDownTimer
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import app.auth.CommandSender
import app.auth.ConnectivityMonitor
import app.auth.DrawableResolver
import app.auth.ResourceText
import app.bluetooth.TimeoutTimer
import app.bluetooth.service.BluetoothScanController
import app.bluetooth.service.ParameterListener
import app.bluetooth.service.ParameterStore
import app.car.db.CarInfoFactory
import app.car.db.VehicleProfile
import app.car.lambdas.CarRepositoryCall
import app.car.lambdas.RemoteRepository
import app.format.letBoth
import app.ui.base.BaseViewModel
import app.ui.edit.SettingsEditField
import app.ui.edit.WeakViewState
import com.prirotor.app.entity.car.CarDetailModel
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.fuel.FuelTypeModel
import com.prirotor.app.entity.place.PlaceModel
import com.prirotor.app.entity.car.CarPropertiesModel
import com.prirotor.app.entity.rest.CarEditBodyModel
import app.push.PushNotifier
import java.util.concurrent.atomic.AtomicBoolean

class CarDetailViewModel(
    val repository: RemoteRepository,
    val realtimeDataProvider: ParameterStore,
    commandProvider: CommandSender,
    val networkProvider: ConnectivityMonitor,
    val carMapper: CarInfoFactory,
    val bluetoothProvider: BluetoothScanController,
    val resourcesProvider: DrawableResolver,
    val localization: ResourceText,
    uiState: CarEditDraft
) : BaseViewModel(), ParameterListener {

    val carIdState = ObservableField(uiState.carId)
    val optionsState = ObservableField(uiState.cars)
    val carPropertiesState = ObservableField(uiState.carProperties)
    val carDetailState = ObservableField(uiState.carDetail)
    val extrasState = ObservableField(uiState.parkingPlaces)
    val attachmentsState = ObservableField(uiState.fuelTypes)
    val editBodyState = ObservableField(uiState.editBody)

    /**
     * Starts true when the restored draft had unsaved changes.
     */
    val editModeFlag = ObservableBoolean(uiState.hasChanges)
    val loadingFlag = ObservableBoolean(false)
    val refreshingFlag = ObservableBoolean(false)
    val saveFlag = ObservableBoolean(false)
    val photoFlag = ObservableBoolean(false)
    val propertiesFlag = ObservableBoolean(false)

    /**
     * These flags mark a request in flight, so loadCarData and saveCar do not start it twice;
     * within this class only photosLoadStarted is ever reset, when no car id is set.
     */
    val carLoadStarted = AtomicBoolean(false)
    val photosLoadStarted = AtomicBoolean(false)
    val propertiesLoadStarted = AtomicBoolean(false)
    val attachmentsLoadStarted = AtomicBoolean(false)
    val saveStarted = AtomicBoolean(false)

    val carLiveData = MutableLiveData<VehicleProfile?>()
    val errorLiveData = MutableLiveData<List<WeakViewState>?>()
    val itemsLiveData = MutableLiveData<List<WeakViewState>?>()

    val showDialogEvent = Event<Any?>()
    val snackbarEvent = Event<Any?>()
    val finishEvent = Event<Any?>()
    val openGalleryEvent = Event<Any?>()
    val openCameraEvent = Event<Any?>()
    val permissionEvent = Event<Any?>()
    val pickFileEvent = Event<app.maps.GeoPoint>()
    val closeEvent = Event<Any?>()
    /** A tap on the parking place row in editing: the screen lists the places to pick from. */
    val itemSelectedEvent = Event<Any?>()

    /**
     * Kept in a field so that onStop removes the same instance that onStart added to
     * networkProvider.
     */
    val observer = CarDetailCallbackLambda(this, caseId = 7)

    var countdownTimer: CountDownTimer? = null
    val pendingState: ObservableField<Any> = ObservableField()

    init {
        // Case ids 0 to 6 tie each observed field to its own handler in CarDetailCallbackLambda;
        // id 7 is the network observer above.
        registerCallback(optionsState, CarDetailCallbackLambda(this, caseId = 0))
        registerCallback(carDetailState, CarDetailCallbackLambda(this, caseId = 1))
        registerCallback(extrasState, CarDetailCallbackLambda(this, caseId = 2))
        registerCallback(attachmentsState, CarDetailCallbackLambda(this, caseId = 3))
        registerCallback(carIdState, CarDetailCallbackLambda(this, caseId = 4))
        registerCallback(refreshingFlag, CarDetailCallbackLambda(this, caseId = 5))
        registerCallback(carPropertiesState, CarDetailCallbackLambda(this, caseId = 6))
    }

    override fun reload() {
        reloadAll()
    }

    override fun onStop() {
        networkProvider.removeCallback(observer)
    }

    /** The car's live values changed: the form is built again with them. */
    override fun onRefresh() = reloadAll()

    override fun saveState(): Parcelable {
        // editBody falls back to a new CarEditBodyModel when the field is empty, so a saved draft
        // always carries one; the other values may be null.
        return CarEditDraft(
            carId = carIdState.value as Long?,
            cars = optionsState.value as List<CarModel>?,
            carProperties = carPropertiesState.value as CarPropertiesModel?,
            carDetail = carDetailState.value as CarDetailModel?,
            parkingPlaces = extrasState.value as List<PlaceModel>?,
            fuelTypes = attachmentsState.value as List<FuelTypeModel>?,
            editBody = editBodyState.value as CarEditBodyModel? ?: CarEditBodyModel()
        )
    }

    override fun onDestroy() {
        // Undoes the registrations made in onStart; the network callback is removed earlier, in
        // onStop.
        realtimeDataProvider.removeListener(this)
        bluetoothProvider.removeSubscriber()
        if (countdownTimer != null) {
            countdownTimer!!.cancel()
        }
    }

    override fun onStart() {
        // Cancelling the previous timer first keeps at most one TimeoutTimer started by this view
        // model running.
        if (countdownTimer != null) {
            countdownTimer!!.cancel()
        }
        countdownTimer = TimeoutTimer(this, 2).start()

        networkProvider.addCallback(observer)
        realtimeDataProvider.addListener(this)
        bluetoothProvider.addSubscriber()
    }

    // Loads the next missing piece of data, one request at a time
    fun loadCarData(force: Boolean) {
        // The order is car list, detail, parking places, fuel types, then properties through
        // saveCar. For example, with the list and detail loaded but no places, a call starts
        // request 4 and returns; once places arrive, a later call moves on to fuel types.
        val vm = this
        if (vm.optionsState.value == null) {
            // saveFlag is raised by resetState and forces a fresh car list even when force is
            // false.
            val refresh = force || vm.saveFlag.value
            if (vm.carLoadStarted.compareAndSet(false, true)) {
                vm.loadingFlag.set(true)
                vm.repository.fetchUserProfile(
                    CarDetailRequestCallback(vm, 2),
                    refresh
                )
                return
            }
            // A request is already running, so later pieces wait rather than being fetched out of
            // order.
            return
        }
        if (vm.carDetailState.value == null) {
            val refresh = force || vm.photoFlag.value
            if (vm.photosLoadStarted.compareAndSet(false, true)) {
                val carId = vm.carIdState.value as Long?
                if (carId != null) {
                    vm.loadingFlag.set(true)
                    vm.repository.fetchTripInfo(
                        carId,
                        CarDetailRequestCallback(vm, 1),
                        refresh
                    )
                } else {
                    // With no car id, the guard is released so that a later call can retry once
                    // the id is set.
                    vm.photosLoadStarted.set(false)
                }
            }
            return
        }
        if (vm.extrasState.value == null) {
            if (vm.propertiesLoadStarted.compareAndSet(false, true)) {
                vm.loadingFlag.set(true)
                val carId = vm.carIdState.value as Long?
                if (carId != null) {
                    val callback = CarDetailRequestCallback(vm, 4)
                    PushNotifier(vm.repository.authorizationProvider, vm.repository.gson).executeWithTokenRefresh(
                        null, null,
                        CarRepositoryCall(10, carId.toLong(), vm.repository),
                        callback
                    )
                }
            }
            return
        }
        if (vm.attachmentsState.value == null) {
            if (vm.attachmentsLoadStarted.compareAndSet(false, true)) {
                vm.loadingFlag.set(true)
                val carId = vm.carIdState.value as Long?
                if (carId != null) {
                    val callback = CarDetailRequestCallback(vm, 3)
                    PushNotifier(vm.repository.authorizationProvider, vm.repository.gson).executeWithTokenRefresh(
                        null, null,
                        CarRepositoryCall(8, carId.toLong(), vm.repository),
                        callback
                    )
                }
            }
            return
        }
        // With all four lists loaded and properties already present, a call without force rebuilds
        // the form instead of fetching again.
        if (!force && vm.carPropertiesState.value != null) {
            vm.reloadAll()
            return
        }
        val refresh = force || vm.propertiesFlag.value
        vm.saveCar(refresh)
    }

    fun reloadAll() {
        val vm = this
        // A new scope on Dispatchers.Default runs the form loader off the main thread, and nothing
        // in this class cancels it.
        CoroutineScope(Dispatchers.Default).launch {
            CarEditFormLoader(vm).load()
        }
    }

    fun resetState() {
        saveFlag.set(true)
        photoFlag.set(true)
        propertiesFlag.set(true)

        // Nulling these three makes the next loadCarData fetch them again, starting with the car
        // list; parking places and fuel types are kept.
        optionsState.set(null)
        carDetailState.set(null)
        carPropertiesState.set(null)

        val forceRefresh = true
        loadCarData(forceRefresh)

        if (countdownTimer != null) {
            countdownTimer!!.cancel()
        }
        countdownTimer = TimeoutTimer(this, 2).start()
    }

    fun saveCar(forceRefresh: Boolean) {
        val vm = this
        // Returns at once while saveStarted is set, so only one properties request runs at a time.
        if (vm.saveStarted.get()) return

        val carId = vm.carIdState.value as Long?
        if (carId != null) {
            vm.loadingFlag.set(true)
            vm.saveStarted.set(true)

            vm.repository.fetchNotifications(
                carId.toLong(),
                CarDetailRequestCallback(vm, 6),
                forceRefresh
            )
        } else {
            // Without a car id, the properties field is cleared instead of fetched.
            vm.carPropertiesState.set(null)
        }
    }

    fun uploadAvatar(imageUri: Uri?) {
        val carId = carIdState.value
        var uri = imageUri
        // When no URI is given, the avatar URI of the current VehicleProfile is reused, which is
        // null if no profile has loaded.
        if (imageUri == null) {
            val profile = carLiveData.value
            uri = profile?.avatarUri?.value as Uri?
        }
        // Type 1 selects the upload branch of CarDetailLambda, which takes the car id and URI
        // passed to letBoth.
        letBoth(carId, uri, CarDetailLambda(this, 1))
    }

    companion object {
        /**
         * Copies refreshingFlag into textChanged of every SettingsEditField item the form shows
         * (the car's enabled rows), so a row the car lacks writes nothing into the edit body.
         * Other item types are skipped, and a null item list does nothing.
         */
        fun updateSelection(vm: CarDetailViewModel) {
            val items = vm.errorLiveData.value
            if (items != null) {
                for (state in items) {
                    val field = state as? SettingsEditField ?: continue
                    field.textChanged.set(vm.refreshingFlag.value)
                }
            }
        }
    }
}
