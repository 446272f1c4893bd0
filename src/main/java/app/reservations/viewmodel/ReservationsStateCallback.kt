package app.reservations.viewmodel

import W.f_2
import async.CoroutineLauncher
import async.DispatcherProvider
import async.ScopeFactory
import observables.AvatarHolder

// kind 0 rebuilds the lists, 1 refreshes the message, else handles connectivity changes
class ReservationsStateCallback(val viewModel: ReservationsViewModel, val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val a = viewModel
        when (kind) {
            0 -> {
                // Rebuilding runs on the IO dispatcher, off the caller's thread.
                value as AvatarHolder<*>?
                CoroutineLauncher.launch(ScopeFactory.create(DispatcherProvider.io)) { buildReservationList(a) }
            }
            1 -> {
                value as f_2?
                ReservationsViewModel.updateMessage(a)
            }
            else -> {
                value as Boolean?
                val b = value == true
                // Reloads only on an offline-to-online change; online is read before the set
                // below, and an unknown (null) previous state does not reload.
                if (b && a.online.value == false) {
                    a.loadReservations()
                }
                a.online.set(value)
                ReservationsViewModel.updateMessage(a)
            }
        }
    }
}
