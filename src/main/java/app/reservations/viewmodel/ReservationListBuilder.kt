/*
 * Turns the view model's stored reservation models into display items, then splits them into
 * approved and pending lists and posts those to LiveData. It then clears loading and refreshes the
 * message on the main dispatcher. Callers in this package launch it on Dispatchers.IO.
 */
package app.reservations.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.prirotor.app.entity.reservation.ReservationItem
import com.prirotor.app.entity.reservation.ReservationModel
import comparators.SelectorComparator
import app.format.formatTime
import app.util.imageUrl

// Maps the stored reservations to list items split by state, then refreshes the message on the main thread
fun buildReservationList(viewModel: ReservationsViewModel) = with(viewModel) {
    // A null list does nothing, leaving loading and both posted lists as they were.
    reservations.get()?.let { list ->
        val mappedList = list
            .sortedWith(SelectorComparator(12))
            .map { model ->
                ReservationItem(
                    model.idReservation,
                    model.idCompany,
                    model.idCar,
                    model.state,
                    model.carDisplayName,
                    if (model.state == ReservationModel.State.Pending) model.driverName else null,
                    formatTime(model.timeFrom),
                    formatTime(model.timeTo),
                    model.externalHash?.let { imageUrl("https://mobile.vendor.example/api/v2.1/image/hash/$it?maxSize=false") },
                    model.link,
                    this
                )
            }
        // ifEmpty turns no matches into null, which updateMessage treats as no items; states other
        // than Approved and Pending appear in neither list.
        val approved = mappedList
            .filter { it.state == ReservationModel.State.Approved }
            .ifEmpty { null }
        val pending = mappedList
            .filter { it.state == ReservationModel.State.Pending }
            .ifEmpty { null }
        // postValue is used because this runs off the main thread, so observers see the lists only
        // once the main thread handles the post.
        approvedReservations.postValue(approved)
        pendingReservations.postValue(pending)
        loading.set(false)
        CoroutineScope(Dispatchers.Main).launch { ReservationsViewModel.updateMessage(viewModel) }
    }
}
