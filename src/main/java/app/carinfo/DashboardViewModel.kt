/*
 * Runs the car dashboard screen: it keeps observable state for the chosen car, its properties,
 * capabilities, detail, trips and refuelings, fills that state through the remote repository and
 * the Bluetooth scan controller, and exposes events and flags to the fragment. Loading starts in
 * loadData, which requests only what is missing or forced, or falls back to mapData when nothing
 * needs fetching; with no cars cached it asks for the user profile first. The state holders feed
 * DashboardStateObserver instances registered in init, and mapData and launchDataRefresh run their
 * work in coroutines on the main dispatcher. scheduleRefresh keeps a single TimeoutTimer alive at
 * a 10 or 30 second interval. onStart and onStop add and remove the same listeners, callbacks and
 * timer, so they are meant to be called as a pair.
 */
package app.carinfo

import android.content.Intent
import android.location.Location
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import androidx.lifecycle.D_2
import androidx.lifecycle.MutableLiveData
import app.auth.AppSettings
import app.auth.CommandSender
import app.auth.ConnectivityMonitor
import app.auth.ContextHolder
import app.auth.DrawableResolver
import app.auth.InsetsHolder
import app.auth.ResourceText
import app.bluetooth.service.BluetoothScanController
import app.bluetooth.service.ParameterListener
import app.bluetooth.service.ParameterStore
import app.callbacks.ItemHandler
import app.callbacks2.CarDetailCallback
import app.callbacks2.ResponseCallback
import app.car.capabilities.CarCapabilities
import app.car.db.CarInfoFactory
import app.car.db.VehicleProfile
import app.car.lambdas.RemoteRepository
import app.commands.CarCommand
import app.bluetooth.ConnectionState
import app.bluetooth.TimeoutTimer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.events.Event
import app.format.joinWithComma
import app.format.registerCallback
import app.items.ItemState
import app.logbook.MonthItem
import app.logging.AppLogger
import app.maps.CacheManager
import app.maps.GeoPoint
import app.maps.MapHolder
import app.push.PushNotifier
import app.observable.AvatarHolder
import app.observable.BooleanObservable
import app.observable.IntObservable
import app.observable.value
import app.maps.CameraBounds
import com.prirotor.app.R
import app.state.FeatureState
import app.state.TriState
import app.bluetooth.service.keyless
import app.bluetooth.service.doorsState
import app.bluetooth.service.closed
import app.trips.TripItem
import app.trips.TripMapper
import app.ui.base.BaseViewModel
import app.sorting.sortedCarsForDisplay
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.huawei.hms.maps.HuaweiMap
import com.prirotor.app.entity.car.CarDetailModel
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.car.CarPropertiesModel
import com.prirotor.app.entity.car.PrivateSettingModel
import com.prirotor.app.entity.logBook.RefuelingModel
import com.prirotor.app.entity.logBook.TripModel
import com.prirotor.app.entity.logBook.TripsWrapperModel
import com.melrorio.lib.bluetooth.connection.XMConnectionService
import java.util.Calendar

/**
 * The collaborators arrive through the constructor. uiState seeds the restorable holders below so
 * that a recreated screen resumes with its previous cars, trips, flags and picked month, and
 * saveState writes those values back into a new CarState in the same order.
 */
class DashboardViewModel(
    val repository: RemoteRepository,
    val commandProvider: CommandSender,
    val networkProvider: ConnectivityMonitor,
    val carMapper: CarInfoFactory,
    val bluetoothProvider: BluetoothScanController,
    val tripMapper: TripMapper,
    val resourcesProvider: DrawableResolver,
    val settingsProvider: AppSettings,
    val realtimeDataProvider: ParameterStore,
    val addressProvider: ContextHolder,
    val hmsUtils: CacheManager,
    val localization: ResourceText,
    val insetProvider: InsetsHolder,
    val args: DashboardFragmentArgs,
    uiState: CarState
) : BaseViewModel(),
    OnMapReadyCallback,
    com.huawei.hms.maps.OnMapReadyCallback,
    ParameterListener,
    ItemHandler {

    var retryCount = 0
    /**
     * Only one timer is kept: scheduleRefresh cancels the previous timer before it stores the new
     * one, and onStop cancels the current timer.
     */
    var refreshTimer: CountDownTimer? = null

    /**
     * The value is built on its first read, not at construction, and is cast to CameraBounds; a
     * result of any other type throws ClassCastException at that read.
     */
    val lazyHelper = lazy { DashboardSwitchFunction(this, 1)() as CameraBounds }
    val lazyFactory = lazy(MonthOptionsProvider.INSTANCE)

    /**
     * detailsLoading, capabilitiesLoading and tripsLoading each stop a second request of the same
     * kind from starting while one is flagged as running. loading is raised for any fetch, and
     * subscriptionsLoading is only set here, never checked.
     */
    val loading = BooleanObservable(false)
    val mapHolder = AvatarHolder<MapHolder?>()
    val commandPending = BooleanObservable(false)
    val connectionWaiting = BooleanObservable(false)
    val fastPolling = BooleanObservable(false)
    val subscribed = BooleanObservable(false)
    val detailsLoading = BooleanObservable(false)
    val capabilitiesLoading = BooleanObservable(false)
    val tripsLoading = BooleanObservable(false)
    val subscriptionsLoading = BooleanObservable(false)

    val carSelectedEvent = Event<Any?>()
    val refreshEvent = Event<Boolean>()
    val tripsEvent = Event<Any?>()
    val pendingEvent = Event<Boolean>()
    val errorEvent = Event<String>()
    val messageEvent = Event<Long?>()
    val navigateEvent = Event<Long?>()
    val rangeEvent = Event<Long?>()
    val clearEvent = Event<CarModel?>()
    val dismissEvent = Event<Any?>()
    val updateEvent = Event<String?>()
    val openEvent = Event<Any?>()
    val toastEvent = Event<Any?>()
    val alertEvent = Event<Boolean?>()
    val shareEvent = Event<Any?>()
    val lockEvent = Event<Any?>()
    val trunkEvent = Event<Any?>()
    /**
     * The events typed with VehicleProfile receive the car from onCommandClicked when a command
     * opens its own flow instead of being sent.
     */
    val refuelEvent = Event<VehicleProfile?>()
    val chargeEvent = Event<VehicleProfile?>()
    val engineEvent = Event<VehicleProfile?>()
    val hornEvent = Event<VehicleProfile?>()
    val unlockEvent = Event<VehicleProfile?>()
    val lightsEvent = Event<VehicleProfile?>()
    val startEvent = Event<VehicleProfile?>()
    val stopEvent = Event<VehicleProfile?>()
    val climateEvent = Event<VehicleProfile?>()
    val windowEvent = Event<Any?>()
    val readyEvent = Event<Boolean>()
    val sosEvent = Event<Any?>()
    val alarmEvent = Event<Boolean?>()
    val doorEvent = Event<Any?>()
    val seatEvent = Event<Any?>()
    val permissionEvent = Event<Any?>()
    val bluetoothEvent = Event<Any?>()
    val bannerEvent = Event<Any?>()
    /** A car id for the car settings screen (car menu push subscription entry). */
    val carsEvent = Event<Long?>()
    /** Notifications stay off (snackbar). */
    val homeEvent = Event<Any?>()
    /** A permission request failed (snackbar). */
    val permissionEvent2 = Event<Any?>()

    val carsLiveData = MutableLiveData<List<TripItem>?>()
    val tripsLiveData = MutableLiveData<TripItem?>()
    val dialogEvent = Event<Any?>()
    val timeEvent = Event<Any?>()
    val selectedCarIdData = D_2<Int?>(-1)
    val carLiveData = D_2<VehicleProfile?>()
    val refreshingLiveData = D_2<Boolean?>(false)

    /**
     * Each holder from here to hasDataFlag takes its start value from uiState. saveState passes
     * them back to CarState by position, so a new restorable holder has to be added in both places
     * and in the same slot.
     */
    val locationState = AvatarHolder<Location?>(uiState.location)
    val autoRefreshFlag = BooleanObservable(uiState.isPrivateMode)
    val carsState = AvatarHolder<List<CarModel>?>(uiState.cars)
    val carPropertiesState = AvatarHolder<CarPropertiesModel?>(uiState.carProperties)
    val carCapabilitiesState = AvatarHolder<CarCapabilities?>(uiState.capabilities)
    val carDetailState = AvatarHolder<CarDetailModel?>(uiState.carDetail)
    val privateSettingState = AvatarHolder<PrivateSettingModel?>(uiState.privateSettings)
    val tripsState = AvatarHolder<TripsWrapperModel?>(uiState.trips)
    val refuelingsState = AvatarHolder<List<RefuelingModel>?>(uiState.refuelings)
    /** The month's refuelings, as the REST callback names them. */
    val carSubscriptionState get() = refuelingsState
    /**
     * This holder and the flags from dirtyFlag down are not taken from uiState and are not saved,
     * so they start fresh on every construction.
     */
    val commandResultState = AvatarHolder<HashMap<Long?, TripModel>?>()
    val vinState = AvatarHolder<String?>(uiState.label)
    val trunkOpenFlag = BooleanObservable(uiState.isTrailerMode)
    val lockedFlag = BooleanObservable(uiState.isLocked)
    val alarmFlag = BooleanObservable(uiState.isFavorite)
    val chargeFlag = BooleanObservable(uiState.isConnected)
    val loadingCarFlag = BooleanObservable(uiState.isEnabled)
    val loadingDataFlag = BooleanObservable(uiState.isRefreshing)
    val selectedTabState = IntObservable(uiState.unit)
    val sosFlag = BooleanObservable(uiState.isDirty)
    val sleepingFlag = BooleanObservable(uiState.isBusy)
    val selectedTitleState = AvatarHolder<String?>(uiState.note)
    val yearState = IntObservable(uiState.pageIndex)
    val monthState = IntObservable(uiState.pageSize)
    val selectedIdState = AvatarHolder<Int?>(uiState.count)
    val hasDataFlag = BooleanObservable(uiState.isReady)
    val dirtyFlag = BooleanObservable()
    val updatingFlag = BooleanObservable()
    val pendingFlag = BooleanObservable()
    val visibleFlag = BooleanObservable(true)
    val activeFlag = BooleanObservable(true)
    val selectedTabState2 = AvatarHolder<Any?>()
    val hasCommandFlag = BooleanObservable()
    val busyFlag = BooleanObservable()
    val readyFlag = BooleanObservable()

    /**
     * This is stored as a field because onStart and onStop must pass the same instance to
     * addCallback and removeCallback. A lambda created at each call would leave the old one
     * registered.
     */
    val carsCallback: (Boolean) -> Unit = { DashboardStateObserver(this, 15)(it) }
    val attachedState = AvatarHolder<Any?>()
    /**
     * This is kept as one instance for the same reason, and onStart and onStop pair it through
     * addStatusListener and removeStatusListener.
     */
    val bridgeCallback: (Any?) -> Unit = { DashboardStateObserver(this, 14)(it) }
    val lastStateHolder = AvatarHolder<Any?>()

    /**
     * Each watched holder, plus the BLE manager's connectionState, gets its own
     * DashboardStateObserver, told apart by the index argument.
     */
    init {
        registerCallback(carsState, DashboardStateObserver(this, 5))
        registerCallback(tripsState, DashboardStateObserver(this, 6))
        registerCallback(refuelingsState, DashboardStateObserver(this, 7))
        registerCallback(carPropertiesState, DashboardStateObserver(this, 8))
        registerCallback(carCapabilitiesState, DashboardStateObserver(this, 9))
        registerCallback(carDetailState, DashboardStateObserver(this, 10))
        registerCallback(privateSettingState, DashboardStateObserver(this, 11))
        registerCallback(locationState, DashboardStateObserver(this, 12))
        registerCallback(commandPending, DashboardStateObserver(this, 13))
        registerCallback(subscribed, DashboardStateObserver(this, 2))
        registerCallback(bluetoothProvider.bleManager.connectionState, DashboardStateObserver(this, 3))
        registerCallback(fastPolling, DashboardStateObserver(this, 4))
        readyEvent.k(true)
        // A zero in menuItemId or pickedYear counts as unset, and an unset year falls back to the
        // current year and month. pickedMonth is zero-based, so with a picked year 0 is January.
        val selectedMenuItem = args.menuItemId.takeIf { it != 0 }
        // With pickedYear at 0, pickedMonth is ignored even if it is set, so the current month is
        // shown.
        if (selectedMenuItem != null) {
            val month = selectedMenuItem
            val calendar = Calendar.getInstance()
            val year = args.pickedYear.takeIf { it != 0 } ?: calendar.get(Calendar.YEAR)
            yearState.set(year)
            val monthValue = if (args.pickedYear != 0) args.pickedMonth else calendar.get(Calendar.MONTH)
            monthState.set(monthValue)
            // The menu item id becomes the tab id. keepPickedMonth is true so that the trips
            // branch of onTabSelected does not overwrite the year and month set just above.
            onTabSelected(month, true)
        }
    }

    /** The title shows whether the network is up. */
    fun updateConnectionLabel() = updateNetworkTitle()

    /**
     * Picks one of two localized texts from networkProvider.isConnected() and stores it in
     * selectedTitleState, which saveState persists.
     */
    fun updateNetworkTitle() {
        if (networkProvider.isConnected()) {
            selectedTitleState.set(localization.getText(2131952028).toString())
        } else {
            selectedTitleState.set(localization.getText(2131952109).toString())
        }
    }

    /** The periodic refresh (TimeoutTimer): reads the cars from the server, not the cache. */
    fun refreshAll(fromInterval: Boolean) = refresh(skipCarsCache = fromInterval)

    /**
     * resetCar clears every car-level holder and the active car id, so the next resolveCarId picks
     * the first car in display order again, and Bluetooth is resynced with forceConnect set.
     * loadData always gets forceProperties true from here, so a refresh with cars known always
     * tries to reload properties unless such a request is already flagged.
     */
    fun refresh(
        resetCar: Boolean = false,
        refreshTrips: Boolean = false,
        skipCarsCache: Boolean = false,
        forceDetails: Boolean = false
    ) {
        AppLogger.log("DashboardViewModel refresh()")
        if (resetCar) {
            carsState.set(null)
            carPropertiesState.set(null)
            carCapabilitiesState.set(null)
            carDetailState.set(null)
            settingsProvider.setActiveCarId(null)
            carLiveData.k(null)
            syncBluetoothService(true)
        }
        loadData(skipCarsCache, refreshTrips, true, forceDetails)
        // Rescheduling after each refresh restarts the countdown, so a manual refresh pushes the
        // next timed one back by a full interval.
        scheduleRefresh()
    }

    fun scheduleRefresh() {
        refreshTimer?.cancel()
        // fastPolling true gives 10 000 ms, false gives 30 000 ms. The interval is read only when
        // the timer is rebuilt, so a change of fastPolling applies from the next scheduling on.
        val interval = if (fastPolling.value) 10_000L else 30_000L
        refreshTimer = TimeoutTimer(interval, this).start()
    }

    /**
     * Returns true only when a request went out. It returns false while detailsLoading is set, and
     * also when no car id resolves, in which case carPropertiesState is cleared as well.
     * connectionWaiting mirrors whether the BLE link was anything but CONNECTED at request time.
     * loadData uses the result to decide whether mapData must run.
     */
    fun loadCarSubscription(skipCarsCache: Boolean): Boolean {
        if (detailsLoading.value) return false
        val carId = resolveCarId()
        if (carId == null) {
            carPropertiesState.set(null)
            return false
        }
        loading.set(true)
        detailsLoading.set(true)
        connectionWaiting.set(bluetoothProvider.bleManager.connectionState.value != ConnectionState.CONNECTED)
        repository.fetchNotifications(
            carId,
            CarDetailCallback(carId, this),
            skipCarsCache
        )
        return true
    }

    /**
     * With a car id, the keyless setting is copied from the realtime state, where only
     * FeatureState.ENABLED counts as allowed. If BLE is not connected, connectionWaiting is raised
     * and a second mapData is posted to the main looper 100 ms later, on top of the immediate call
     * at the end. resolveCarId may store a new active car id as a side effect.
     */
    override fun onRefresh() {
        val selectedId = resolveCarId()
        if (selectedId != null) {
            settingsProvider.setActiveCarKeylessAllowed(
                realtimeDataProvider.getOrCreateState(selectedId).keyless == FeatureState.ENABLED
            )
            if (bluetoothProvider.bleManager.connectionState.value != ConnectionState.CONNECTED) {
                connectionWaiting.set(true)
                Handler(Looper.getMainLooper()).postDelayed({ mapData() }, 100L)
            }
        }
        mapData()
    }

    override fun onStateCleared() {
    }

    /**
     * Argument order must match the CarState constructor that the view model's uiState parameter
     * reads; a swap would restore values into the wrong holders.
     */
    override fun saveState(): Parcelable {
        return CarState(
            carsState.value,
            carPropertiesState.value,
            carCapabilitiesState.value,
            carDetailState.value,
            privateSettingState.value,
            tripsState.value,
            refuelingsState.value,
            vinState.value,
            locationState.value,
            autoRefreshFlag.value,
            trunkOpenFlag.value,
            lockedFlag.value,
            alarmFlag.value,
            chargeFlag.value,
            loadingCarFlag.value,
            loadingDataFlag.value,
            selectedTabState.value,
            sosFlag.value,
            sleepingFlag.value,
            selectedTitleState.value,
            yearState.value,
            monthState.value,
            selectedIdState.value,
            hasDataFlag.value
        )
    }

    /**
     * Undoes onStart in the same terms, so the parameter store, network and Bluetooth hold no
     * reference to this view model while it is stopped.
     */
    override fun onStop() {
        realtimeDataProvider.removeListener(this)
        val bm = bluetoothProvider
        bm.removeSubscriber()
        networkProvider.removeCallback(carsCallback)
        bm.removeStatusListener(bridgeCallback)
        refreshTimer?.cancel()
    }

    /**
     * dirtyFlag and updatingFlag are cleared only while sleepingFlag is false. The trips branch of
     * onTabSelected sets sleepingFlag, so those flags persist across a stop and start there.
     * Restarting the timer here makes the timed refresh resume after onStop cancelled it.
     */
    override fun onStart() {
        if (!sleepingFlag.value) {
            dirtyFlag.set(false)
            updatingFlag.set(false)
        }
        scheduleRefresh()
        networkProvider.addCallback(carsCallback)
        val bm = bluetoothProvider
        bm.addStatusListener(bridgeCallback)
        realtimeDataProvider.addListener(this)
        bm.addSubscriber()
    }

    /**
     * Payloads that are not MonthItem are ignored. The year and month are stored before
     * loadTripsData because that method builds its time range from yearState and monthState.
     */
    override fun onItemClick(item: ItemState) {
        val monthItem = item.payload as? MonthItem
        if (monthItem != null) {
            yearState.set(monthItem.year)
            monthState.set(monthItem.month)
            loadTripsData()
            timeEvent.k(null)
        }
    }

    /**
     * If the current car's vehicleId no longer equals the active car id in settings, the car list,
     * properties and capabilities are dropped and Bluetooth is resynced with forcing. The detail
     * is dropped in every case, so refresh reloads at least that and the trips.
     */
    override fun onResumedAfterPause() {
        alarmEvent.k(null)
        if (!sleepingFlag.value) visibleFlag.set(true)
        hasCommandFlag.set(selectedIdState.value != null)
        val currentCar = carLiveData.d()
        if (currentCar?.vehicleId != settingsProvider.getActiveCarId()) {
            carsState.set(null)
            carPropertiesState.set(null)
            carCapabilitiesState.set(null)
            syncBluetoothService(true)
        }
        carDetailState.set(null)
        refresh(refreshTrips = true)
    }

    /**
     * The stored active car id wins. Otherwise the first car in sortedCarsForDisplay order becomes
     * active and is persisted, so later calls return it directly. With no cars, null is stored and
     * returned.
     */
    fun resolveCarId(): Long? {
        val settings = settingsProvider
        val activeCarId = settings.getActiveCarId()
        if (activeCarId != null) {
            return activeCarId
        }
        val carId = carsState.value
            ?.sortedCarsForDisplay()
            ?.firstOrNull()
            ?.carId
        settings.setActiveCarId(carId)
        return carId
    }

    /**
     * monthState is zero-based, as Calendar.MONTH expects. The calendar starts at the current
     * instant, so each field below the month is zeroed explicitly; year Y with month 0 gives 1
     * January of Y at 00:00:00.000 local time.
     */
    fun getMonthStart(): Calendar {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, yearState.value)
        calendar.set(Calendar.MONTH, monthState.value)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    /**
     * Moving one month forward from the month start and then back 1 ms gives the last millisecond
     * of the month. For the current month that moment lies in the future, so it is capped to the
     * present and the range ends now.
     */
    fun getMonthEnd(): Calendar {
        val start = Calendar.getInstance()
        start.setTime(getMonthStart().getTime())
        start.add(Calendar.MONTH, 1)
        start.add(Calendar.MILLISECOND, -1)
        val todayLimit = Calendar.getInstance()
        if (start.after(todayLimit)) {
            start.setTime(todayLimit.getTime())
        }
        return start
    }

    /**
     * Whichever map callback fires stores its map in its own slot of MapHolder, with the other
     * slot null, and then runs the same load and mapping.
     */
    override fun onMapReady(readyMap: GoogleMap) {
        AppLogger.log("onMapReady $readyMap")
        mapHolder.set(MapHolder(readyMap, null))
        loadData(args.startDeauthorized)
        mapData()
    }

    /**
     * While XMConnectionService is idle, it is started in Update mode with the device state's car
     * id, public id, public key and both temp keys. Afterwards, only an active car whose box
     * matches this device's guid and install id is connected, unless the link is already up. Any
     * other car, or no active car, stops the service with true.
     */
    fun syncBluetoothService(forceConnect: Boolean) {
        val controller = bluetoothProvider
        if (XMConnectionService.serviceIdle.get()) {
            val deviceState = controller.appBridge.getDeviceState()
            val intent = Intent(controller.context, XMConnectionService::class.java)
            intent.putExtra("Update", true)
            intent.putExtra("CarId", deviceState.carId as Long?)
            intent.putExtra("PublicId", deviceState.publicId as String?)
            intent.putExtra("PublicKey", deviceState.publicKey as String?)
            intent.putExtra("TempKey1", deviceState.tempKey1 as String?)
            intent.putExtra("TempKey2", deviceState.tempKey2 as String?)
            AppLogger.log("Starting normal service (to update notification)")
            controller.context.startService(intent)
        }
        val settings = settingsProvider
        val activeCar = settings.getActiveCarBoxInfo()
        if (activeCar != null && activeCar.matches(settings.mobileDeviceGuid, settings.getInstallId())) {
            if (controller.bleManager.connectionState.value == ConnectionState.CONNECTED) {
                return
            }
            // When the connection can't start, only the first missing prerequisite is handled, in
            // this order: permissions, Bluetooth switched on, Bluetooth available, location on.
            // Each of the last three calls k on its event once and then sets its flag, which
            // blocks repeats while the flag stays set.
            if (!controller.connectIfReady(forceConnect, false)) {
                if (!controller.hasPermissions()) {
                    controller.stopService(false, null)
                    updateLocationVisibility(settings.isLocationPermissionGranted())
                } else if (!controller.isBluetoothEnabled()) {
                    if (!loadingCarFlag.value) {
                        permissionEvent.k(null)
                        loadingCarFlag.set(true)
                    }
                } else if (!BluetoothScanController.isBluetoothAvailable()) {
                    if (!alarmFlag.value) {
                        doorEvent.k(null)
                        alarmFlag.set(true)
                    }
                } else if (!controller.isLocationEnabled()) {
                    if (!chargeFlag.value) {
                        seatEvent.k(null)
                        chargeFlag.set(true)
                    }
                }
            }
            return
        }
        controller.stopService(true, null)
    }

    /**
     * Skips while trips are loading. tripsState is cleared before the car id is checked, so the
     * list empties even when no car id resolves. Both range ends go out as whole Unix seconds in
     * strings; for example 90 500 ms becomes "90". The request runs through PushNotifier's
     * token-refresh wrapper, and CarResponseCallback with index 4 receives the result.
     */
    fun loadTripsData() {
        if (tripsLoading.value) return
        tripsState.set(null)
        val carId = resolveCarId() ?: return
        tripsLoading.set(true)

        val startTime = (getMonthStart().getTime().time / 1000).toString()
        val endTime = (getMonthEnd().getTime().time / 1000).toString()

        val callback = CarResponseCallback(this, 4)
        PushNotifier(repository.authorizationProvider, repository.gson).executeWithTokenRefresh(
            null, null, { repository.melrorioApi.getTrips(carId, startTime, endTime) }, callback
        )
    }

    /**
     * With no cars cached, only the user profile is fetched. Otherwise properties, capabilities
     * and the detail are each requested when missing or forced, and loadingStarted records whether
     * any request went out. When none did, mapData renders from the cached holders.
     * bluetoothEvent's k runs only while loadingDataFlag is false, after which the flag is set.
     */
    fun loadData(
        skipCarsCache: Boolean = false,
        refreshTrips: Boolean = false,
        forceProperties: Boolean = false,
        forceDetails: Boolean = false
    ) {
        if (!loadingDataFlag.value) {
            bluetoothEvent.k(null)
            loadingDataFlag.set(true)
        }
        val cars = carsState.value
        if (!cars.isNullOrEmpty()) {
            AppLogger.log("loadData(skipCarsCache: $skipCarsCache, refreshTrips: $refreshTrips) details mode")
            // Cached properties are reused only when forceProperties and skipCarsCache are both
            // false and properties are already present.
            var loadingStarted = if (!forceProperties && !skipCarsCache && carPropertiesState.value != null) {
                false
            } else {
                loadCarSubscription(skipCarsCache)
            }
            // Unlike the other branches, this capabilities fetch checks no in-flight flag, only
            // whether capabilitiesState is null.
            if (carCapabilitiesState.value == null) {
                val carId = resolveCarId()
                var fetchDispatched = false
                if (carId != null) {
                    loading.set(true)
                    repository.fetchVehicleInfo(
                        carId,
                        CarResponseCallback(this, 0),
                        skipCarsCache
                    )
                    fetchDispatched = true
                } else {
                    carCapabilitiesState.set(null)
                }
                loadingStarted = loadingStarted || fetchDispatched
            }
            // The detail branch calls fetchTripInfo and is guarded by capabilitiesLoading. While
            // that flag is set nothing is sent, and the branch doesn't count as started.
            if (forceDetails || carDetailState.value == null) {
                var fetchDispatched = false
                if (!capabilitiesLoading.value) {
                    val carId = resolveCarId()
                    if (carId != null) {
                        loading.set(true)
                        capabilitiesLoading.set(true)
                        repository.fetchTripInfo(
                            carId,
                            CarResponseCallback(this, 1),
                            skipCarsCache
                        )
                        fetchDispatched = true
                    } else {
                        carDetailState.set(null)
                    }
                }
                loadingStarted = loadingStarted || fetchDispatched
            }
            // Trips reload only while sleepingFlag is set, which the trips branch of onTabSelected
            // does, and only when asked or when none are loaded. This request never counts toward
            // loadingStarted.
            if (sleepingFlag.value && (refreshTrips || tripsState.value == null)) {
                loadTripsData()
            }
            if (!loadingStarted) {
                val cached = carsState.value
                val detail = carPropertiesState.value
                val capabilities = carCapabilitiesState.value
                val settings = carDetailState.value
                AppLogger.log(
                    "Not loading anything, mapping data instead (carsResponse: " +
                        joinWithComma(cached) + ", carSubscriptionResponse: " +
                        detail + ", carCapabilitiesResponse: " +
                        capabilities + ", carDetailResponse: " +
                        settings + ")"
                )
                mapData()
            }
        } else {
            AppLogger.log("loadData(skipCarsCache: $skipCarsCache, refreshTrips: $refreshTrips) load cars mode")
            loading.set(true)
            repository.fetchUserProfile(CarResponseCallback(this, 5), skipCarsCache)
        }
    }

    /**
     * Only the first id is requested, but the whole list and that id go to ResponseCallback. An
     * empty list returns false before subscriptionsLoading is touched.
     */
    fun requestCarDetails(list: List<Long>): Boolean {
        val carId = list.firstOrNull() ?: return false
        subscriptionsLoading.set(true)
        val callback = ResponseCallback(list, this, carId)
        PushNotifier(repository.authorizationProvider, repository.gson).executeWithTokenRefresh(
            null, null, { repository.melrorioApi.getTrip(carId) }, callback
        )
        return true
    }

    /**
     * Each call starts its own coroutine on the main dispatcher, so repeated calls, as in
     * onRefresh, each run a separate CarStateUpdater.update.
     */
    fun mapData() {
        CoroutineScope(Dispatchers.Main).launch { CarStateUpdater(this@DashboardViewModel).update() }
    }

    fun launchDataRefresh() {
        CoroutineScope(Dispatchers.Main).launch { TripListLoader(this@DashboardViewModel).load() }
    }

    /**
     * Unless bypassRoute is set, a car whose openFlag is true ignores the four start and trunk
     * commands with no feedback. The cases below match on CarCommand ordinals, so reordering that
     * enum changes the routing.
     */
    fun onCommandClicked(car: VehicleProfile, userCommand: CarCommand, bypassRoute: Boolean) {
        AppLogger.log("onCommandClicked: $car, $userCommand")
        if (!bypassRoute) {
            if (car.openFlag == true && (userCommand == CarCommand.ALLOW_START ||
                    userCommand == CarCommand.START_ENGINE || userCommand == CarCommand.OPEN_TRUNK ||
                    userCommand == CarCommand.OPEN_CLOSE_TRUNK)
            ) {
                return
            }
            val carId = car.vehicleId
            // Commands with these ordinals open their own flow instead of being sent right away
            when (userCommand.ordinal) {
                // Ordinal 7 picks startEvent when the doors state reports the trunk as
                // TriState.TRUE, and unlockEvent otherwise, including when the doors state is
                // null.
                7 -> {
                    val stateSet = realtimeDataProvider.getOrCreateState(carId).doorsState
                    if (stateSet?.trunk == TriState.TRUE) {
                        startEvent.k(car)
                    } else {
                        unlockEvent.k(car)
                    }
                    return
                }
                19 -> {
                    hornEvent.k(car)
                    return
                }
                11 -> {
                    climateEvent.k(car)
                    return
                }
                // Ordinal 12 diverts to trunkEvent only when closed isn't TRUE. Otherwise it falls
                // out of the when and the command is sent like any other.
                12 -> {
                    if (realtimeDataProvider.getOrCreateState(carId).closed != TriState.TRUE) {
                        trunkEvent.k(null)
                        return
                    }
                }
                13 -> {
                    engineEvent.k(car)
                    return
                }
                14 -> {
                    startEvent.k(car)
                    return
                }
                15 -> {
                    unlockEvent.k(car)
                    return
                }
                16 -> {
                    lightsEvent.k(car)
                    return
                }
                17 -> {
                    stopEvent.k(car)
                    return
                }
            }
        }
        // Reached by bypassed commands and by every ordinal not handled above. commandPending is
        // raised before the send, and RouteAndCommandHandler receives the outcome.
        commandPending.set(true)
        commandProvider.sendCommand(
            car.vehicleId,
            userCommand,
            RouteAndCommandHandler(userCommand, this, car, 1)::invoke
        )
    }

    /**
     * Only three tab ids are handled; any other id is stored in selectedTabState and does nothing
     * else. previous is read before the store so the first and third branches can reset their
     * shared state only when arriving from a different tab.
     */
    fun onTabSelected(selectedId: Int, keepPickedMonth: Boolean) {
        val previous = selectedTabState.value
        selectedTabState.set(selectedId)
        when (selectedId) {
            2131296401 -> {
                if (previous != 2131296401) {
                    updatingFlag.set(false)
                    selectedTabState2.set(null)
                    tripsLiveData.setValue(null)
                    bannerEvent.k(null)
                }
                vinState.set(null)
                // refuelEvent's k runs only when nonExclusiveMissing is exactly false. A null car
                // or a true value sets sosFlag instead.
                val carInfo = carLiveData.value
                val isRemoteReady = carInfo?.nonExclusiveMissing == false
                if (isRemoteReady) {
                    refuelEvent.k(null)
                } else {
                    sosFlag.set(true)
                }
                sleepingFlag.set(false)
            }
            // Sets sleepingFlag, which loadData and onStart check. Without keepPickedMonth the
            // year and month jump to the current ones before trips load.
            2131296455 -> {
                sleepingFlag.set(true)
                if (!keepPickedMonth) {
                    val calendar = Calendar.getInstance()
                    yearState.set(calendar.get(Calendar.YEAR))
                    monthState.set(calendar.get(Calendar.MONTH))
                }
                loadTripsData()
            }
            2131296456 -> {
                if (previous != 2131296456) {
                    updatingFlag.set(false)
                    selectedTabState2.set(null)
                    tripsLiveData.setValue(null)
                    bannerEvent.k(null)
                }
                vinState.set(null)
                sleepingFlag.set(false)
                sosFlag.set(false)
            }
        }
    }

    /**
     * A granted permission calls alarmEvent.k(true) guarded by lockedFlag, and a denied one calls
     * alarmEvent.k(false) guarded by trunkOpenFlag. Because the guards are separate, each outcome
     * happens at most once while its flag stays set.
     */
    fun updateLocationVisibility(isPermissionGranted: Boolean) {
        if (isPermissionGranted) {
            val locBtn = lockedFlag
            if (!locBtn.value) {
                alarmEvent.k(true)
                locBtn.set(true)
            }
        } else {
            val locBtn = trunkOpenFlag
            if (!locBtn.value) {
                alarmEvent.k(false)
                locBtn.set(true)
            }
        }
    }

    /**
     * The map may be null, and it is stored in MapHolder as given. Loading and mapping run exactly
     * as for the Google map.
     */
    override fun onMapReady(map: HuaweiMap?) {
        AppLogger.log("onMapReady $map")
        mapHolder.set(MapHolder(null, map))
        loadData(args.startDeauthorized)
        mapData()
    }

    /**
     * When bit 1 of mask is set, resetCar is ignored and refresh runs with every default.
     * Otherwise resetCar is passed and the other three arguments stay at their defaults. No other
     * bit is read, so mask 1 and mask 15 behave alike.
     */
    companion object {
        /** refresh() with its defaults (mask 15: every argument defaulted), as the callbacks call it. */
        fun refreshWithDefaults(vm: DashboardViewModel, resetCar: Boolean, mask: Int) =
            if (mask and 1 != 0) vm.refresh() else vm.refresh(resetCar)

        fun updateConnectionLabel(vm: DashboardViewModel) = vm.updateNetworkTitle()

        // South-west and north-east corners of the default map area
        @JvmField
        val MAP_BOUNDS_SOUTH_WEST = GeoPoint(47.72, 12.09)

        @JvmField
        val MAP_BOUNDS_NORTH_EAST = GeoPoint(51.06, 22.56)
    }
}
