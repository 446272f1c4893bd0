/*
 * Holds the reservations screen state and drives its loading. loadReservations fetches the list
 * only when none is stored, and ReservationsLoadCallback stores the response in reservations. The
 * callback registered on reservations then rebuilds the approved and pending lists on
 * Dispatchers.IO, and the callback on loading refreshes message. The raw lists come from
 * ReservationsSavedState and are saved back to it, so a restored list is rebuilt without a
 * request. Connectivity changes are observed only between onStart and onStop, and pickCar2 writes
 * the chosen car into settings before starting a Bluetooth scan.
 */
package app.reservations.viewmodel

import androidx.databinding.ObservableBoolean
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import app.auth.AppSettings
import app.auth.ConnectivityMonitor
import app.auth.ResourceText
import app.bluetooth.service.BluetoothScanController
import app.car.lambdas.RemoteRepository
import app.car.lambdas.ServiceCall
import app.push.PushNotifier
import app.ui.base.BaseViewModel
import app.car.capabilities.CarCapabilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.prirotor.app.R
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.reservation.ReservationItem
import com.prirotor.app.entity.reservation.ReservationLinkModel
import com.prirotor.app.entity.reservation.ReservationMapper
import com.prirotor.app.entity.reservation.ReservationModel
import app.ui.event.Event
import app.logging.AppLogger
import androidx.databinding.ObservableField

/**
 * A view model for [ReservationsFragment].
 */
class ReservationsViewModel(
    val repository: RemoteRepository,
    val localization: ResourceText,
    val reservationMapper: ReservationMapper,
    val networkProvider: ConnectivityMonitor,
    val settingsProvider: AppSettings,
    val bluetoothProvider: BluetoothScanController,
    uiState: ReservationsSavedState
) : BaseViewModel() {
    /**
     * True from a list request until the list is built or the request fails; while it is true and
     * no items exist, updateMessage clears the message instead of showing the empty text.
     */
    val loading = ObservableBoolean(false)

    val linksLoading = ObservableBoolean(false)

    val carPickedEvent = Event<Any?>()

    val openUrlEvent = Event<ReservationItem?>()

    val reservationLinksEvent = Event<List<ReservationLinkModel>?>()

    val errorEvent = Event<Throwable?>()

    val approvedReservations = MutableLiveData<List<ReservationItem>?>()

    val pendingReservations = MutableLiveData<List<ReservationItem>?>()

    /**
     * Holds a localized text, or null when items exist or a load is in progress.
     */
    val message = ObservableField<Any?>()

    val reservations: ObservableField<List<ReservationModel>?> =
        ObservableField(uiState.reservations)

    val reservationLinks: ObservableField<List<ReservationLinkModel>?> =
        ObservableField(uiState.reservationLinks)

    /**
     * Kept as one instance so onStop removes the same object that onStart added.
     */
    val connectionObserver = ReservationsStateCallback(this,2)

    val online: ObservableField<Boolean?> = ObservableField()

    override fun saveState(): Parcelable =
        ReservationsSavedState(reservations.get(),reservationLinks.get())

    /**
     * The callbacks are registered before loadReservations so that the response's reservations.set
     * triggers the rebuild.
     */
    init {
        online.set(networkProvider.isConnected())
        registerCallback(reservations, ReservationsStateCallback(this,0))
        registerCallback(loading, ReservationsStateCallback(this,1))
        loadReservations()
    }

    override fun onStart() {
        networkProvider.addCallback(connectionObserver)
    }

    override fun onStop() {
        networkProvider.removeCallback(connectionObserver)
    }

    override fun reload() {
        // Clearing the list forces loadReservations to request it again.
        reservations.set(null)
        loadReservations()
    }

    // Network operations
    fun loadReservations() {
        if (reservations.get() == null) {
            loading.set(true)
            val callback = ReservationsLoadCallback(this@ReservationsViewModel,0)
            PushNotifier(repository.authorizationProvider, repository.gson).executeWithTokenRefresh(
                null, null,
                ServiceCall(repository, 2),
                callback
            )
        } else {
            // A stored list, such as one restored from saved state, is rebuilt without a request.
            CoroutineScope(Dispatchers.IO).launch { buildReservationList(this@ReservationsViewModel) }
        }
    }

    fun pickCar2(carModel: CarModel, carCapabilities: CarCapabilities?) =
        with(this) {
            with(carModel) {
                AppLogger.debug("pickCar($this)")
                with(settingsProvider) {
                    setActiveCarId(carId)
                    activeCarName = singleLineName
                    activeCarBoxInfo = boxInfo
                    setActiveCarCapabilities(carCapabilities)
                    setActiveCarNeedsInspection(requestTakeOver)
                }
                bluetoothProvider.startScanning(true,false)
                carPickedEvent.postValue(null)
            }
        }

    companion object {
        /**
         * A message shows only when both lists are null: offline gives the network error text,
         * online while loading gives null, and otherwise the empty text is shown; any posted list
         * clears it. For example, being connected and not loading with no approved or pending
         * items yields reservations_empty.
         */
        fun updateMessage(viewModel: ReservationsViewModel) = with(viewModel) {
            message.set(
                if (approvedReservations.value == null && pendingReservations.value == null) {
                    when {
                        !networkProvider.isConnected() ->
                            localization.getTextResource(R.string.network_error_reservations)
                        loading.get() -> null
                        else -> localization.getTextResource(R.string.reservations_empty)
                    }
                } else null
            )
        }

    }
}
