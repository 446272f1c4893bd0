/*
 * Acts as one of four unrelated observers chosen by kind, casting payload and owner to what that
 * observer needs. The four are reservation links for ReservationsFragment, one-shot forwarding for
 * an Event, defect report URLs for DefectsFragment, and an authorization request for InitFragment.
 */
package app.reservations.viewmodel

import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.lifecycle.Observer
import app.screen.defects.DefectsViewModel
import app.session.SessionViewModel
import app.ui.binding.ItemListBinding
import app.ui.binding.RefreshListBinding
import callbacks.InitCallback
import com.prirotor.app.R
import com.prirotor.app.entity.reservation.ReservationLinkModel
import com.prirotor.app.screen.defects.DefectsFragment
import com.prirotor.app.screen.init.InitFragment
import com.prirotor.app.screen.reservations.ReservationsFragment
import events.Event
import items.ItemState
import listeners.EventListener
import app.auth.request
import app.ui.base.bindingHolder
import app.observable.value

// kind selects the observer this instance acts as; payload and owner are typed by it
class ResultDispatcher(val kind: Int, val payload: Any?, val owner: Any?) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val b = payload
        val c = owner
        when (kind) {
            0 -> {
                value as List<ReservationLinkModel>?
                val e = b as ReservationsFragment
                val f = c as ReservationsViewModel
                // A null or empty list shows a snackbar, exactly one link opens at once, and
                // several links open a chooser popup.
                if (value.isNullOrEmpty()) {
                    e.mainActivity?.showSnackbarById(R.string.reservation_provider_link_failed, true, false)
                } else if (value.size > 1) {
                    // The popup appears only when the binding and its retryButton exist; it
                    // matches the button's measured width and is shown at the bottom centre of the
                    // window.
                    val l = e.bindingHolder().value as RefreshListBinding?
                    if (l != null) {
                        l.retryButton?.let { d ->
                            val v = ItemListBinding.inflate(LayoutInflater.from(d.context))
                            val p = PopupWindow(v.root, d.measuredWidth, WindowManager.LayoutParams.WRAP_CONTENT)
                            v.setItems(value.map {
                                ItemState(it.name, EventListener(2, p, e), it)
                            })
                            p.apply {
                                isOutsideTouchable = true
                                elevation = e.resources.getDimension(R.dimen.margin_l)
                                showAtLocation(d, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                            }
                        }
                    }
                } else {
                    // A link marked external opens through an ACTION_VIEW intent, and any other
                    // link opens in a custom tab; a null url opens nothing.
                    value.first().url?.let { uri -> if (value.first().external == true) e.mainActivity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri))) else e.mainActivity?.openCustomTab(uri) }
                }
                // This is cleared after every branch, including the popup path, where a link is
                // chosen later.
                f.linksLoading.set(false)
            }
            // compareAndSet lets only the first change after pending turns true reach the wrapped
            // observer, so each pending event is delivered once.
            1 -> (b as Event<*>).apply { if (pending.compareAndSet(true, false)) (c as Observer<Any?>).onChanged(value) }
            2 -> {
                value as String?
                val i = b as DefectsFragment
                val d = c as DefectsViewModel
                // Without a URL, the defect link is built from the car id held in carIdState.
                i.mainActivity?.openCustomTab(value
                    ?: "https://fleet.lessor.example/deficiency/new?idCar=${d.carIdState.value}")
            }
            else -> {
                value as Void?
                (b as SessionViewModel).authorizationProvider.request(InitCallback(c as InitFragment, 5))
            }
        }
    }
}
