/*
 * Reacts to ReservationsFragment events by navigating, opening a custom tab or reporting an error,
 * all through the fragment's navController and mainActivity. When mainActivity is null, every kind
 * other than 0 does nothing.
 */
package app.reservations.viewmodel

import androidx.lifecycle.Observer
import com.prirotor.app.R
import com.prirotor.app.entity.reservation.ReservationItem
import com.prirotor.app.screen.reservations.ReservationsFragment
import errors.ReservationNotChosenException
import app.login.auth.LoginNavDirections

// kind selects the event handled: 0 opens a new reservation, 1 opens a reservation item, else shows an error
class ReservationsEventObserver(val fragment: ReservationsFragment, val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val f = fragment
        when (kind) {
            0 -> {
                // The cast only checks that no payload was sent; the value itself is not used.
                value as Void?
                f.navController.navigate(LoginNavDirections(0, 0, 0, false))
            }
            1 -> {
                value as ReservationItem
                // The item's link wins; without one, a URL is built from idReservation and
                // idCompany.
                f.mainActivity?.let { a ->
                    a.openCustomTab(value.link
                        ?: "https://fleet.lessor.example/reservations/" + value.idReservation + "?idCompany=" + value.idCompany)
                }
            }
            else -> {
                value as Throwable
                // Only ReservationNotChosenException gets the fixed snackbar; every other
                // throwable goes to handleError.
                if (value is ReservationNotChosenException) {
                    f.mainActivity?.showSnackbarById(R.string.reservation_no_future_chosen, true, false)
                } else f.mainActivity?.handleError(value)
            }
        }
    }
}
