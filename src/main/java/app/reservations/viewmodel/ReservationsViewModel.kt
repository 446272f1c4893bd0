package app.reservations.viewmodel

import androidx.databinding.ObservableBoolean as f_2
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData as D_2
import app.auth.AppSettings
import app.auth.ConnectivityMonitor
import app.auth.ResourceText
import app.bluetooth.service.BluetoothScanController
import app.car.lambdas.RemoteRepository
import app.car.lambdas.ServiceCall
import app.push.PushNotifier
import app.ui.base.BaseViewModel as StatefulViewModel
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
import androidx.databinding.ObservableField as AvatarHolder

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
) : StatefulViewModel() {
    val loading = f_2(false)

    val linksLoading = f_2(false)

    val carPickedEvent = Event<Any?>()

    val openUrlEvent = Event<ReservationItem?>()

    val reservationLinksEvent = Event<List<ReservationLinkModel>?>()

    val errorEvent = Event<Throwable?>()

    val approvedReservations = D_2<List<ReservationItem>?>()

    val pendingReservations = D_2<List<ReservationItem>?>()

    val message = AvatarHolder<Any?>()

    /**
     * Seeded from saved state so a restored list is rebuilt without a network call.
     */
    val reservations: AvatarHolder<List<ReservationModel>?> =
        AvatarHolder(uiState.reservations)

    val reservationLinks: AvatarHolder<List<ReservationLinkModel>?> =
        AvatarHolder(uiState.reservationLinks)

    /**
     * Kept as one instance so onStop removes the same listener that onStart added.
     */
    val connectionObserver = ReservationsStateCallback(this,2)

    val online: AvatarHolder<Boolean?> = AvatarHolder()

    override fun saveState(): Parcelable =
        ReservationsSavedState(reservations.get(),reservationLinks.get())

    init {
        // Seeded before the listener is added so the first connectivity change can be compared
        // with it.
        online.set(networkProvider.isConnected())
        // Both callbacks are registered before the first load so its result reaches them.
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
        // Clearing the list forces loadReservations to fetch instead of rebuilding the cached
        // list.
        reservations.set(null)
        loadReservations()
    }

    // Network operations
    fun loadReservations() {
        // Fetches only when nothing is stored; a stored list is just rebuilt on IO.
        if (reservations.get() == null) {
            loading.set(true)
            val callback = ReservationsLoadCallback(this@ReservationsViewModel,0)
            PushNotifier(repository.authorizationProvider, repository.gson).executeWithTokenRefresh(
                null, null,
                ServiceCall(repository, 2),
                callback
            )
        } else {
            CoroutineScope(Dispatchers.IO).launch { buildReservationList(this@ReservationsViewModel) }
        }
    }

    /**
     * Settings are written before scanning starts and before carPickedEvent fires, so its
     * observers find the new active car.
     */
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
