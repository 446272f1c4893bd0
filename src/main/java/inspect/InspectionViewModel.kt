/*
 * Coordinates a vehicle inspection screen: loads the car, its photo list and its agreements
 * through RemoteRepository, keeps per-photo upload statuses, and derives button texts and the
 * submit flag from them. Observable holders carry the state, and Event objects carry one-shot UI
 * actions. Network requests run on background callbacks, while reloadData and refreshState launch
 * coroutines on a background dispatcher. The methods that start requests or uploads check and set
 * their guard values under stateLock, so two callers cannot start the same request at once.
 * onStart registers the network, realtime-data and Bluetooth listeners and starts a timer, and
 * onStop removes them, so the two calls must stay paired.
 */
package inspect

import concurrency.CoroutineLauncher
import concurrency.DispatcherProvider
import concurrency.ScopeFactory
import android.os.CountDownTimer
import android.os.Parcelable
import androidx.lifecycle.D_2
import app.bluetooth.service.BluetoothScanController
import bluetooth.BluetoothListener
import app.bluetooth.service.ParameterStore
import app.callbacks.CardHandler
import app.car.db.CarInfoFactory
import app.car.lambdas.RemoteRepository
import app.carinfo.DashboardUploadCallback
import app.auth.AppSettings
import app.auth.CommandSender
import app.auth.ConnectivityMonitor
import app.auth.ResourceText
import push.DefectMapper
import app.ui.base.BaseViewModel
import observable.AvatarHolder
import observable.ObservableBoolean
import format.observe
import format.safeLet
import events.Event
import push.CardState
import photos.PhotoItem
import agreements.AgreementItem
import com.prirotor.app.entity.car.CarPropertiesModel
import com.prirotor.app.entity.photo.LocalPhotoModel
import com.prirotor.app.entity.photo.PhotoView
import com.prirotor.app.entity.requirements.LocalAgreementModel
import com.prirotor.app.entity.requirements.RequirementsMapper
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import app.bluetooth.TimeoutTimer
import app.car.db.VehicleProfile
import app.inspect.InspectViewModelCallback
import app.inspect.InspectionCallback
import app.inspect.LoadRequirementsLambda
import app.inspect.RefreshCarStateLambda
import app.observable.value
import app.inspect.InspectionSnapshot
import status.StatusItem

/**
 * Also receives card clicks through CardHandler and Bluetooth callbacks through BluetoothListener;
 * the listener side is registered only between onStart and onStop.
 */
class InspectionViewModel(
    val repository: RemoteRepository,
    val settingsProvider: AppSettings,
    val defectMapper: DefectMapper,
    val requirementsMapper: RequirementsMapper,
    val realtimeDataProvider: ParameterStore,
    val commandProvider: CommandSender,
    private val networkProvider: ConnectivityMonitor,
    val carMapper: CarInfoFactory,
    val bluetoothProvider: BluetoothScanController,
    val localization: ResourceText,
    uiState: InspectionSnapshot,
) : BaseViewModel(), CardHandler, BluetoothListener {

    /**
     * Holds the one running TimeoutTimer; every restart cancels the previous one first, so at most
     * one timer is running.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Monitor shared by loadPhotoSet, loadPhotos, loadAgreements and submitTakenPhotos; JVM
     * monitors are reentrant, so submitTakenPhotos can call loadPhotoSet while holding it.
     */
    val stateLock = Any()

    val photoList = AvatarHolder(uiState.photoList)
    val requirements = AvatarHolder(uiState.requirements)
    val carId = AvatarHolder(uiState.carId)
    val isLocalMode = ObservableBoolean(uiState.isLocalMode)
    val photoSetId = AvatarHolder(uiState.photoSetId)
    val localPhotos = AvatarHolder(uiState.localPhotos)
    val localAgreements = AvatarHolder(uiState.localAgreements)
    val selectedPhotoId = AvatarHolder(uiState.selectedPhotoId)
    val canSubmit = ObservableBoolean(uiState.canSubmit)
    val car = AvatarHolder(uiState.car)

    val isLoading = ObservableBoolean(false)
    val isCarLoading = ObservableBoolean(false)
    val isPhotoLoading = ObservableBoolean(false)
    val isAgreementLoading = ObservableBoolean(false)
    val isAgreementsEmpty = ObservableBoolean(false)
    val isUploading = ObservableBoolean(false)
    val isSubmitEnabled = ObservableBoolean(false)

    val statusText = AvatarHolder<CharSequence?>()
    val primaryText = AvatarHolder<CharSequence?>()

    val showSnackbarEvent = Event<String>()
    val showDialogEvent = Event<Unit>()
    val addDefectEvent = Event<CardState>()
    val removeDefectEvent = Event<CardState>()
    val retakeEvent = Event<String>()
    val deletePhotoEvent = Event<PhotoItem>()
    val submitEvent = Event<Unit>()
    val openCameraEvent = Event<Unit>()
    val openGalleryEvent = Event<PhotoItem>()
    val finishEvent = Event<Throwable>()

    val carPropertiesLiveData = D_2<List<CardState>>()
    val agreementItemsLiveData = D_2<List<AgreementItem>>()
    val photoItemsLiveData = D_2<List<PhotoItem>>()
    val submittedLiveData = D_2<List<StatusItem>?>()
    val errorLiveData = D_2<VehicleProfile>()

    /**
     * Set before the documents or agreements request starts, so repeated calls return without a
     * second fetch while the flag stays true.
     */
    val isUploadingPhotos = AtomicBoolean(false)
    val isUploadingAgreements = AtomicBoolean(false)
    /**
     * Added to networkProvider in onStart and removed in onStop.
     */
    private val networkListener = InspectViewModelCallback(this, 7)
    private val pendingNavigation = AvatarHolder<Int?>()
    /** Whether the network was up when last told (null until then). */
    val carDataReloaded = AvatarHolder<Boolean>()

    override fun onRefresh() {
        reloadData()
    }

    init {
        // Registered before refreshState and reloadData run, so the first isLoading change is
        // already observed.
        observe(isLoading, InspectViewModelCallback(this, 1))

        // The stored preference is read only while the in-memory value is null; a missing key
        // yields -1.
        if (settingsProvider.currentPhotoSet == null) {
            val storedId = settingsProvider.prefs.getLong("CurrentPhotoSet", -1L)
            settingsProvider.currentPhotoSet = storedId
        }
        val currentSet = settingsProvider.currentPhotoSet
        // Ids of zero or below become null: a stored -1 leaves photoSetId empty, so loadPhotoSet
        // will fetch a new set.
        photoSetId.set(if (currentSet != null && currentSet > 0) currentSet else null)

        observe(carId, InspectViewModelCallback(this, 5))
        observe(car, InspectViewModelCallback(this, 6))

        refreshState()
        reloadData()
    }

    override fun onFavoriteClicked(defect: CardState) { addDefectEvent.post(defect) }

    override fun onCardClicked(defect: CardState) { removeDefectEvent.post(defect) }

    fun onDismissed() {}

    /**
     * Captures the same ten values the constructor seeds from uiState; the loading and enable
     * flags are not saved and start false again.
     */
    override fun saveState(): Parcelable {
        return PendingBinding(
            carId = carId.value,
            isLocalMode = isLocalMode.value,
            photoList = photoList.value,
            requirements = requirements.value,
            photoSetId = photoSetId.value,
            localPhotos = localPhotos.value,
            localAgreements = localAgreements.value,
            selectedPhotoId = selectedPhotoId.value,
            car = car.value,
            canSubmit = canSubmit.value,
        )
    }

    override fun onStop() {
        // Passing true turns UPLOADING into PENDING in the stored local photo map, so the saved
        // snapshot does not record a photo as uploading.
        syncPhotoStatuses(true)
        networkProvider.removeCallback(networkListener)
        realtimeDataProvider.removeListener(this)
        bluetoothProvider.removeSubscriber()
        countDownTimer?.cancel()
    }

    override fun onStart() {
        // Cancelled first so that calling onStart twice does not leave two timers running.
        countDownTimer?.cancel()
        countDownTimer = TimeoutTimer(this, 6).start()
        networkProvider.addCallback(networkListener)
        realtimeDataProvider.addListener(this)
        bluetoothProvider.addSubscriber()
    }

    fun onPhotoFileChecked() {
        // With no photo selected, the car and photos are refreshed. With a selected photo, only
        // that photo's status is updated from whether its file exists on disk.
        val photoId = selectedPhotoId.value
        if (photoId == null) {
            syncPhotoStatuses(false)
            // car is cleared first, so the refreshCar(false) call below skips its reloadData
            // branch and fetches the vehicle status again whenever carId is set.
            car.set(null)
            loadPhotos(true)
            refreshCar(false)
        } else {
            val photo = localPhotos.value?.get(photoId)
            val photoPath = photo?.uri?.path
            // A photo with no uri path is given PENDING, the same as a path whose file is missing.
            val photoFile = if (photo != null && photoPath != null) File(photoPath) else null
            photo?.setStatus(
                if (photoFile != null && photoFile.exists()) PhotoView.PhotoStatus.TAKEN
                else PhotoView.PhotoStatus.PENDING
            )
        }
        // The selection is cleared on both paths, so a later call with no selection takes the full
        // reload branch.
        selectedPhotoId.set(null)
        refreshState()
    }

    /**
     * With a non-empty photo list, true only if every item's status is in statuses. With no items,
     * true only when the requirements list no photos. For example, zero items but two required
     * photos gives false.
     */
    fun allStatusesIn(statuses: List<PhotoView.PhotoStatus>): Boolean {
        val items = photoItemsLiveData.d()?.takeIf { it.isNotEmpty() }
        if (items != null) return items.all { it.status.value in statuses }
        return requirements.value?.photo.isNullOrEmpty()
    }

    fun anyStatusIn(statuses: List<PhotoView.PhotoStatus>): Boolean {
        // An empty or absent photo list gives false, unlike allStatusesIn.
        return photoItemsLiveData.d()?.takeIf { it.isNotEmpty() }?.any { it.status.value in statuses } ?: false
    }

    fun loadPhotoSet() {
        synchronized(stateLock) {
            // Returns early when a photo set id is already known, so repeated calls do not request
            // another set.
            if (photoSetId.value != null) return
            repository.fetchPhotoSet(InspectionCallback(this, 0))
        }
    }

    /**
     * With reload false and a car already loaded, only reloadData runs. Otherwise a status fetch
     * starts unless one is in flight (isCarLoading) or carId is null, in which case car is
     * cleared.
     */
    fun refreshCar(reload: Boolean) {
        val carValue = car.value
        if (!reload && carValue != null) {
            reloadData()
        } else {
            val loadingState = isCarLoading
            if (!loadingState.value) {
                val id = carId.value
                if (id != null) {
                    loadingState.set(true)
                    repository.fetchVehicleStatus(id, InspectionCallback(this, 5), reload)
                } else {
                    car.set(null)
                }
            }
        }
        // The timeout timer restarts on every call, whichever branch ran.
        countDownTimer?.cancel()
        countDownTimer = TimeoutTimer(this, 6).start()
    }

    fun loadPhotos(reload: Boolean) {
        // Photos and agreements are decided separately: either part may fetch while the other only
        // refreshes state.
        if (photoList.value != null && !reload) {
            refreshState()
        } else {
            synchronized(stateLock) {
                // return@synchronized leaves only the lock block, so the agreements check below
                // still runs when a photo fetch is already in flight or carId is null.
                if (isUploadingPhotos.get()) return@synchronized
                val id = carId.value ?: return@synchronized
                isUploadingPhotos.set(true)
                isLoading.set(true)
                repository.fetchDocuments(id, InspectionCallback(this, 1))
            }
        }
        if (requirements.value != null && reload.not()) {
            refreshState()
        } else {
            loadAgreements()
        }
    }

    fun loadAgreements() {
        synchronized(stateLock) {
            // Unlike loadPhotos, these returns leave the whole method.
            if (isUploadingAgreements.get()) return
            val id = carId.value ?: return
            isUploadingAgreements.set(true)
            isLoading.set(true)
            val callback = InspectionCallback(this, 2)
            // Local mode loads the inspection by car id; otherwise the token-based request is used
            // with the same callback.
            if (isLocalMode.value) repository.fetchInspection(id, callback)
            else repository.fetchByToken(id, callback)
        }
    }

    fun reloadData() {
        // Each call builds a new scope on the background dispatcher.
        CoroutineLauncher.launch(ScopeFactory.create(DispatcherProvider.background), RefreshCarStateLambda(this, null))
    }

    fun refreshState() {
        CoroutineLauncher.launch(ScopeFactory.create(DispatcherProvider.background), LoadRequirementsLambda(this, null))
    }

    fun syncPhotoStatuses(removeUploading: Boolean) {
        // Rebuilds localPhotos from the current photo items, replacing the whole map rather than
        // merging into it.
        photoItemsLiveData.d()?.let { items ->
            val result = hashMapOf<Long, LocalPhotoModel>()
            for (item in items) {
                // Items without an id are skipped, so they drop out of the saved map.
                val key = item.id ?: continue
                var status: PhotoView.PhotoStatus? = item.status.value
                status = status ?: PhotoView.PhotoStatus.PENDING
                if (removeUploading && status == PhotoView.PhotoStatus.UPLOADING) {
                    status = PhotoView.PhotoStatus.PENDING
                }
                result[key] = LocalPhotoModel(status, item.uri.value)
            }
            localPhotos.set(result)
        }
        agreementItemsLiveData.d()?.let { items ->
            val result = hashMapOf<Long, LocalAgreementModel>()
            for (item in items) {
                val key = item.id ?: continue
                // A null accepted value is stored as false.
                result[key] = LocalAgreementModel(item.accepted ?: false)
            }
            localAgreements.set(result)
        }
    }

    fun updateButtons() {
        // The first matching case wins: any UPLOADING photo outranks ERROR, so one uploading and
        // one failed photo show the uploading text.
        val primary = when {
            anyStatusIn(listOf(PhotoView.PhotoStatus.UPLOADING)) ->
                localization.getTextResource(2131951777)
            anyStatusIn(listOf(PhotoView.PhotoStatus.ERROR)) ->
                localization.getTextResource(2131952124)
            isLocalMode.value ->
                localization.getTextResource(2131951645)
            else -> localization.getTextResource(2131952106)
        }
        primaryText.set(primary)

        val status = when {
            anyStatusIn(listOf(PhotoView.PhotoStatus.UPLOADING)) ->
                localization.getTextResource(2131952125)
            anyStatusIn(listOf(PhotoView.PhotoStatus.ERROR)) ->
                localization.getTextResource(2131952032)
            anyStatusIn(listOf(PhotoView.PhotoStatus.PENDING)) ->
                localization.getTextResource(2131952148)
            // The uploaded text needs at least one photo, because allStatusesIn alone returns true
            // for an empty list when no photos are required.
            photoItemsLiveData.d()?.isNotEmpty() == true && allStatusesIn(listOf(PhotoView.PhotoStatus.UPLOADED)) ->
                localization.getTextResource(2131952126)
            else -> null
        }
        statusText.set(status)

        // Outside local mode: nothing uploading or pending, and either an error is present
        // or every photo is uploaded and submitting is allowed
        val enabled = !isLoading.value && if (isLocalMode.value) true else {
            // While isLoading is true the button stays disabled even in local mode.
            anyStatusIn(listOf(PhotoView.PhotoStatus.UPLOADING, PhotoView.PhotoStatus.PENDING)).not() &&
            (anyStatusIn(listOf(PhotoView.PhotoStatus.ERROR)) ||
                allStatusesIn(listOf(PhotoView.PhotoStatus.UPLOADED)) && canSubmit.value)
        }
        isSubmitEnabled.set(enabled)
    }

    fun submitTakenPhotos() {
        synchronized(stateLock) {
            // Without a photo set id, nothing is submitted in this call; only the set is
            // requested.
            if (photoSetId.value != null) {
                photoItemsLiveData.d()?.let { items ->
                    for (item in items) {
                        // Only TAKEN photos are sent. PENDING, UPLOADING, UPLOADED and ERROR items
                        // are left as they are.
                        if (item.status.value == PhotoView.PhotoStatus.TAKEN) {
                            safeLet(photoSetId.value, item.id, item.uri.value, DashboardUploadCallback(2, item, this))
                        }
                    }
                }
            } else {
                loadPhotoSet()
            }
        }
    }
}
