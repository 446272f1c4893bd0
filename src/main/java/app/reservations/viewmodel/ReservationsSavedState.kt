package app.reservations.viewmodel

import android.os.Parcelable
import com.prirotor.app.entity.reservation.ReservationLinkModel
import com.prirotor.app.entity.reservation.ReservationModel
import kotlinx.parcelize.Parcelize
import java.io.Serializable

/**
 * Saves and restores state for [ReservationsViewModel]
 */
@Parcelize
class ReservationsSavedState(
    val reservations: List<ReservationModel>?,
    val reservationLinks: List<ReservationLinkModel>?
) : Serializable, Parcelable
