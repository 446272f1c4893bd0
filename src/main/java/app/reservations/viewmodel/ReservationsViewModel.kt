package app.reservations.viewmodel

import W.f_2
import android.os.Parcelable
import androidx.lifecycle.D_2
import app.auth.AppSettings
import app.auth.ConnectivityMonitor
import app.auth.ResourceText
import app.bluetooth.service.BluetoothScanController
import app.car.lambdas.RemoteRepository
import app.car.lambdas.ServiceCall
import app.ui.base.StatefulViewModel
import async.CoroutineLauncher
import async.DispatcherProvider
import async.ScopeFactory
import car.CarCapabilities
import com.prirotor.app.R
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.reservation.ReservationItem
import com.prirotor.app.entity.reservation.ReservationLinkModel
import com.prirotor.app.entity.reservation.ReservationMapper
import com.prirotor.app.entity.reservation.ReservationModel
import events.Event
import logging.AppLogger
import observables.AvatarHolder
import requests.RestExecutor
import util.addChangeCallback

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

    val openUrlEvent = Event<String?>()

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
        ReservationsSavedState(reservations.value,reservationLinks.value)

    init {
        // Seeded before the listener is added so the first connectivity change can be compared
        // with it.
        online.set(networkProvider.isConnected())
        // Both callbacks are registered before the first load so its result reaches them.
        addChangeCallback(reservations, ReservationsStateCallback(this,0))
        addChangeCallback(loading, ReservationsStateCallback(this,1))
        loadReservations()
    }

    override fun onStart() {
        networkProvider.addListener(connectionObserver)
    }

    override fun onStop() {
        networkProvider.removeListener(connectionObserver)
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
        if (reservations.value == null) {
            loading.e(true)
            val callback = ReservationsLoadCallback(this@ReservationsViewModel,0)
            RestExecutor(repository.api, repository.dispatcher).execute(
                call = ServiceCall(repository, 2),
                callback = callback
            )
        } else {
            CoroutineLauncher.launch(ScopeFactory.create(DispatcherProvider.io)) { buildReservationList(this@ReservationsViewModel) }
        }
    }

    companion object {
        fun updateMessage(viewModel: ReservationsViewModel) = with(viewModel) {
            message.set(
                if (approvedReservations.d() == null && pendingReservations.d() == null) {
                    when {
                        !networkProvider.isConnected() ->
                            localization.getTextResource(R.string.network_error_reservations)
                        loading.b -> null
                        else -> localization.getTextResource(R.string.reservations_empty)
                    }
                } else null
            )
        }

        /**
         * Settings are written before scanning starts and before carPickedEvent fires, so its
         * observers find the new active car.
         */
        fun pickCar2(viewModel: ReservationsViewModel, carModel: CarModel, carCapabilities: CarCapabilities) =
            with(viewModel) {
                with(carModel) {
                    AppLogger.debug("pickCar($this)")
                    with(settingsProvider) {
                        activeCarId = carId
                        activeCarName = singleLineName
                        activeCarBoxInfo = boxInfo
                        activeCarCapabilities = carCapabilities
                        carNeedsInspection = requestTakeOver
                    }
                    bluetoothProvider.startScanning(true,false)
                    carPickedEvent.k(null)
                }
            }
    }
}
