/*
 * Invoked with the new value of the view model observable it was registered on; only the
 * connectivity kind reads that value.
 */
package app.reservations.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// kind 0 rebuilds the lists, 1 refreshes the message, else handles connectivity changes
class ReservationsStateCallback(val viewModel: ReservationsViewModel, val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val a = viewModel
        when (kind) {
            0 -> {
                value as List<*>?
                CoroutineScope(Dispatchers.IO).launch { buildReservationList(a) }
            }
            1 -> {
                value as Boolean?
                ReservationsViewModel.updateMessage(a)
            }
            else -> {
                value as Boolean?
                val b = value == true
                // Reloads only on a change from offline to online, meaning online is false and the
                // value is true; while online is still null, no reload happens.
                if (b && a.online.get() == false) {
                    a.loadReservations()
                }
                // This is set after the check so the check sees the previous state.
                a.online.set(value)
                ReservationsViewModel.updateMessage(a)
            }
        }
    }
}
