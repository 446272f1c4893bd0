package app.trips

import app.carinfo.DashboardViewModel
import app.maps.GeoPoint

/** The header of one day in the log book, with the rows of that day. */
class TripGroupHeader(val label: String?, val items: MutableList<TripRow>, val viewModel: DashboardViewModel) : TripItem() {
    override val key: String? get() = label
    override val start: GeoPoint? get() = items.lastOrNull { it.start != null }?.start
    override val end: GeoPoint? get() = items.firstOrNull { it.end != null }?.end
}
