/*
 * Runs the car settings screen. It loads the user's cars over REST, then the selected car's
 * properties, and when the id, the list and the properties are all present it posts the heading
 * and two switch rows to LiveData. Observable fields chain these steps: a new selectedCarId calls
 * refresh, a new car list calls loadCarDetail, and new properties update the ParameterStore and
 * rebuild the rows. Toggling serviceMode sends an enable or disable command and rolls the switch
 * back on failure, and toggling backgroundEnabled saves the preference and stops scanning. onStart
 * registers listeners, and onStop and onDestroy release them.
 */
package app.carsettings

import app.common.LazyFactory
import app.logging.AppLogger
import app.commands.CarCommand
import retrofit2.Response
import app.ui.event.Event
import androidx.databinding.ObservableField
import androidx.databinding.ObservableBoolean
import app.state.ServiceState
import app.bluetooth.service.serviceMode
import android.os.CountDownTimer
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import app.auth.AppSettings
import app.auth.CommandResult
import app.auth.CommandSender
import app.auth.ConnectivityMonitor
import app.auth.ResourceText
import app.bluetooth.TimeoutTimer
import app.bluetooth.service.BluetoothScanController
import app.bluetooth.service.ParameterListener
import app.bluetooth.service.ParameterStore
import app.car.db.CarInfoFactory
import app.car.db.VehicleProfile
import app.commands.RequestKey
import app.ui.edit.CooldownButtonState
import com.prirotor.app.R
import app.car.lambdas.RemoteRepository
import app.car.lambdas.RestCallback
import app.format.letAll
import app.ui.base.BaseViewModel
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.car.CarPropertiesModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CarSettingsViewModel(
    private val repository: RemoteRepository,
    private val localization: ResourceText,
    private val realtimeDataProvider: ParameterStore,
    private val commandProvider: CommandSender,
    private val networkProvider: ConnectivityMonitor,
    private val carMapper: CarInfoFactory,
    private val bluetoothProvider: BluetoothScanController,
    private val settingsProvider: AppSettings,
    uiState: CarSettingsSavedState
) : BaseViewModel(), ParameterListener {
    /**
     * These values are restored from the saved state, so a recreated screen does not repeat
     * requests whose results it already has; refresh fetches only what is still null.
     */
    val selectedCarId = ObservableField<Long?>(uiState.carId)
    private val cars = ObservableField<List<CarModel>?>(uiState.cars)
    val carProperties = ObservableField<CarPropertiesModel?>(uiState.carProperties)
    /**
     * This becomes true once the rows have been shown; saveState passes no flag, so a restore from
     * that state starts it at false.
     */
    @JvmField val selectedCarState = ObservableBoolean(uiState.flag)

    /**
     * This spinner flag stays true across the cars request and the detail request;
     * showSettingsRows clears it, as does an error or an empty cars body.
     */
    @JvmField val loadingCars: ObservableBoolean = ObservableBoolean(false)
    /**
     * This guards against overlapping detail requests: it is set before fetchNotifications and
     * cleared only in that request's onError and onResponse, not in onCacheResponse.
     */
    private val loadingDetail: ObservableBoolean = ObservableBoolean(false)
    @JvmField
    val carsLiveData = MutableLiveData<VehicleProfile>()
    @JvmField
    val carDetailLiveData = MutableLiveData<CooldownButtonState>()
    private val unusedLiveData = MutableLiveData<Any?>()
    val serviceMode = ObservableBoolean()
    val errorLiveData = MutableLiveData<CooldownButtonState>()
    val backgroundEnabled = ObservableBoolean()
    val serviceModeSuccess = Event<Any>()
    val error = Event<Throwable>()

    /**
     * The screen refreshes only when the network goes from false to true. The first report after
     * registration finds networkConnected null, so a change from null to true only stores the
     * state and does not reload.
     */
    private val networkCallback: (Boolean?) -> Unit = {
        if (it == true && networkConnected.get() == false) {
            refresh(false)
        }
        networkConnected.set(it)
    }

    private val networkConnected = ObservableField<Boolean?>()
    /**
     * onStart cancels any earlier timer before starting a new one, so a restart does not leave the
     * old timer running; onDestroy cancels the last one.
     */
    var timer: CountDownTimer? = null

    init {
        // A new car list loads the selected car's detail. androidx observables notify only when
        // the value differs, so setting an equal list does not reload.
        registerCallback(cars) {
            loadCarDetail(false)
        }

        registerCallback(carProperties) {
            // The properties are pushed into the shared parameter store, with car id 0 when the
            // model has none; a null value pushes nothing.
            carProperties.get()?.let { carProps ->
                realtimeDataProvider.updateParameters(
                    carProps.carId ?: 0, carProps.properties,
                    carProps.location, carProps.hidden, carProps.isPrivate,
                    carProps.dataTime?.time
                )
            }

            // The rows are shown once the car id, its cars and its properties are all there.
            CoroutineScope(Dispatchers.IO).launch {
                letAll(selectedCarId.get(), cars.get(), carProperties.get()) { carId, carList, carProps ->
                    showSettingsRows(carId, carList, carProps)
                }
            }
        }

        registerCallback(serviceMode) {
            selectedCarId.get()?.let {
                // The switch is compared with the state held by the parameter store. So when
                // onRefresh sets the switch from that same state, no command is sent.
                val oldValue = realtimeDataProvider.getOrCreateState(it).serviceMode == ServiceState.SERVICE_MODE
                if (oldValue != serviceMode.get()) {
                    if (serviceMode.get()) {
                        commandProvider.sendCommand(it, CarCommand.ENABLE_SERVICE_MODE) { result, throwable ->
                            AppLogger.logger.log("Enable service mode command result is in: $result, e: $throwable")
                            // Only SUCCESS and FAILURE are acted on; any other result leaves the
                            // switch as it is.
                            if (result == CommandResult.SUCCESS) {
                                serviceModeSuccess.post()
                            } else if (result == CommandResult.FAILURE) {
                                error.post(throwable)
                                // Rolling the switch back fires this callback again, but the
                                // switch then matches the stored state, so no second command is
                                // sent.
                                serviceMode.set(oldValue)
                            }
                        }
                    } else {
                        commandProvider.sendCommand(it, CarCommand.DISABLE_SERVICE_MODE) { result, throwable ->
                            AppLogger.logger.log("Disable service mode command result is in: $result, e: $throwable")
                            if (result == CommandResult.SUCCESS) {
                                serviceModeSuccess.post()
                            } else if (result == CommandResult.FAILURE) {
                                error.post(throwable)
                                serviceMode.set(oldValue)
                            }
                        }
                    }
                }
            }
        }

        registerCallback(backgroundEnabled) {
            // This acts only on a real change, for example settings false and switch true. refresh
            // writes the stored value into the switch, and this check keeps that from being saved
            // again.
            if (settingsProvider.isBackgroundEnabled() != backgroundEnabled.get()) {
                settingsProvider.setBackgroundEnabled(backgroundEnabled.get())
                // Besides setBackgroundEnabled, the BackgroundEnabled preference key is also
                // written directly, and then the current Bluetooth scan is stopped.
                settingsProvider.getPrefs().edit().putBoolean("BackgroundEnabled", backgroundEnabled.get()).apply()
                bluetoothProvider.stopScanning(false, LazyFactory(this, 25))
            }
        }

        registerCallback(selectedCarId) {
            // Any change of car reloads: the car list first if it is missing, otherwise the
            // detail.
            refresh(false)
        }
    }

    /**
     * This syncs the switch with the stored service mode; with no car selected, it reads the state
     * for id 0.
     */
    override fun onRefresh() {
        val carId = selectedCarId.get() ?: 0
        val oldValue = realtimeDataProvider.getOrCreateState(carId).serviceMode == ServiceState.SERVICE_MODE
        serviceMode.set(oldValue)
    }

    fun onScanFinished() {
    }

    override fun saveState(): Parcelable? {
        // Only the id, the list and the properties are saved.
        return CarSettingsSavedState(selectedCarId.get(), cars.get(), carProperties.get())
    }

    override fun onDestroy() {
        // This releases what onStart registered, apart from the network callback, which onStop has
        // already removed.
        realtimeDataProvider.removeListener(this)
        bluetoothProvider.removeSubscriber()
        timer?.cancel()
    }

    override fun onStop() {
        networkProvider.removeCallback(networkCallback)
    }

    override fun onStart() {
        timer?.cancel()
        // Each start begins a new timeout timer and registers the network, parameter and Bluetooth
        // subscriptions.
        timer = TimeoutTimer(this, 3).start()
        networkProvider.addCallback(networkCallback)
        realtimeDataProvider.addListener(this)
        bluetoothProvider.addSubscriber2()
    }

    /**
     * This fetches the first piece that is missing: the car list if it is absent, the detail if it
     * is absent or force is set, and otherwise it only rebuilds the rows from what is held. force
     * matters only for the detail request.
     */
    fun refresh(force: Boolean) {
        backgroundEnabled.set(settingsProvider.isBackgroundEnabled())

        if (cars.get() == null) {
            loadingCars.set(true)

            repository.fetchUserProfile(object : RestCallback() {
                override fun onError(throwable: Throwable) {
                    AppLogger.logger.error(throwable, "Failed to get cars")
                    error.post(throwable)
                    loadingCars.set(false)
                }

                override fun onResponse(response: Response<*>) {
                    (response.body() as List<CarModel>?)?.let {
                        AppLogger.logger.log("Got cars response from REST: $it")
                        cars.set(it)
                    } ?: loadingCars.set(false)
                }

                // A cached list is set the same way as a REST one, but loadingCars is left
                // unchanged.
                override fun onCacheResponse(data: Any?) {
                    val models = data as List<CarModel>?
                    AppLogger.logger.log("Got cars response from cache: $models")
                    cars.set(models)
                }
            }, false)
        } else if (carProperties.get() == null || force) {
            loadCarDetail(force)
        } else {
            CoroutineScope(Dispatchers.IO).launch {
                letAll(selectedCarId.get(), cars.get(), carProperties.get()) { carId, carList, carProps ->
                    showSettingsRows(carId, carList, carProps)
                }
            }
        }
    }

    fun loadCarDetail(force: Boolean) {
        // While a detail request is pending, any further call returns at once, including a forced
        // one.
        if (loadingDetail.get()) {
            return
        }
        val selectedCarId = selectedCarId.get()
        // Without a selected car, the properties are cleared instead of fetched.
        if (selectedCarId != null) {
            loadingCars.set(true)
            loadingDetail.set(true)

            repository.fetchNotifications(
                selectedCarId,
                object : RestCallback() {
                    override fun onError(throwable: Throwable) {
                        AppLogger.logger.error(throwable, "Failed to get car detail")
                        error.post(throwable)
                        loadingCars.set(false)
                        loadingDetail.set(false)
                    }

                    override fun onResponse(response: Response<*>) {
                        (response.body() as CarPropertiesModel?)?.let {
                            AppLogger.logger.log("Got car detail response from REST: $it")
                            carProperties.set(it)
                        }
                        // Only the guard is reset here; loadingCars is cleared when the new
                        // properties lead on to showSettingsRows.
                        loadingDetail.set(false)
                    }

                    override fun onCacheResponse(data: Any?) {
                        val carPropertiesModel = data as CarPropertiesModel?
                        AppLogger.logger.log("Got car detail response from cache: $carPropertiesModel")
                        // A cached value is applied at once, while loadingDetail stays set until
                        // the REST response or an error arrives.
                        carProperties.set(carPropertiesModel)
                    }
                },
                force
            )
        } else {
            carProperties.set(null)
        }
    }

    /**
     * The screen's rows once the car id, its cars and its properties are there: the function of
     * the letAll calls above, which is the last kind of the excluded app/talvevan/TalveVanCombiner
     * (posted, as it runs on the IO dispatcher). The heading is the car's profile, the shown
     * switch row the service mode (busy while its SET_BOX_MODE command is pending), the other row
     * background BLE; the refresh spinner stops and the content shows.
     */
    private fun showSettingsRows(carId: Long, carList: List<CarModel>, carProps: CarPropertiesModel) {
        // The heading is built from the car list and the properties, with every other argument
        // left null or false.
        carsLiveData.postValue(carMapper.findAndCreateCarInfo(carList, carProps, null, null, null, false, false, false, null))
        carDetailLiveData.postValue(
            CooldownButtonState(
                localization.getTextResource(R.string.RestartingService),
                localization.getTextResource(R.string.RestartService),
                R.drawable.ic_restart_service,
                serviceMode,
                commandProvider.getCommandState(carId, RequestKey.SET_BOX_MODE)
            )
        )
        // The second row is bound to backgroundEnabled and gets a new busy flag that is always
        // false, as no command sends it.
        errorLiveData.postValue(
            CooldownButtonState(
                localization.getTextResource(R.string.ChangeInterval),
                localization.getTextResource(2131951727),
                R.drawable.ic_change_interval,
                backgroundEnabled,
                ObservableBoolean(false)
            )
        )
        // This ends the spinner that refresh or loadCarDetail started.
        loadingCars.set(false)
        // The combiner names this flag loadingDetail; the flag that shows the content (the
        // binding's visibility of the rows) is selectedCarState, and the detail-load guard set
        // true here would drop every later load.
        selectedCarState.set(true)
    }
}
