package com.prirotor.app.entity.reservation

/** The reservations screen's mapper bean (Koin); the rows themselves are built by buildReservationList. */
class ReservationMapper
