/*
 * Receives the REST results for the reservation list (kind 0) and the reservation links (kind 1)
 * and stores them in the view model, whose observers build the display. Failures log, refresh the
 * message, post to errorEvent and clear the matching loading flag.
 */
package app.reservations.viewmodel

import app.car.lambdas.RestCallback
import com.prirotor.app.entity.reservation.ReservationLinkModel
import com.prirotor.app.entity.reservation.ReservationModel
import app.logging.AppLogger
import retrofit2.Response

class ReservationsLoadCallback(val viewModel: ReservationsViewModel, val kind: Int) : RestCallback() {
    override fun onError(e: Throwable) {
        val a = viewModel
        when (kind) {
            0 -> {
                AppLogger.error(e,"Failed to get reservations")
                // This runs while loading is still true, so with no items and the network up it
                // sets the message to null.
                ReservationsViewModel.updateMessage(a)
                a.errorEvent.k(e)
                a.loading.set(false)
            }
            else -> {
                AppLogger.error(e,"Failed to get reservation links")
                ReservationsViewModel.updateMessage(a)
                a.errorEvent.k(e)
                a.linksLoading.set(false)
            }
        }
    }

    override fun onResponse(p: Response<*>) {
        when (kind) {
            0 -> {
                val b1 = p.body() as List<ReservationModel>?
                if (b1 != null) {
                    AppLogger.debug("Got reservations response from REST: $b1")
                    // loading is not cleared here; buildReservationList clears it after this set
                    // triggers a rebuild.
                    viewModel.reservations.set(b1)
                } else {
                    // With a null body the stored list is kept and only loading is cleared.
                    viewModel.loading.set(false)
                }
            }
            else -> {
                val b1 = p.body() as List<ReservationLinkModel>?
                AppLogger.debug("Got reservation links response from REST: $b1")
                viewModel.reservationLinks.set(b1)
                viewModel.reservationLinksEvent.k(b1)
            }
        }
    }
}
