package com.prirotor.app.entity.reservation

import app.reservations.viewmodel.ReservationsViewModel

/**
 * One reservation row: [id] is the reserved car (picking the row loads it), [headerText] the car,
 * [status] the driver of a pending reservation, [subtitle] and [footerText] its start and end.
 */
class ReservationItem(
    val idReservation: Long?,
    val idCompany: Long?,
    val id: Long?,
    val state: ReservationModel.State?,
    val headerText: CharSequence?,
    val status: CharSequence?,
    val subtitle: CharSequence?,
    val footerText: CharSequence?,
    val avatarUrl: String?,
    val link: String?,
    val viewModel: ReservationsViewModel?
)
