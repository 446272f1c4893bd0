package app.trips

import android.net.Uri
import app.carinfo.DashboardViewModel
import app.maps.GeoPoint
import java.util.Date

/**
 * A ride or refueling row of the log book: start and end times, the title (start place or
 * private/business label), the subtitle (end place), the distance or price and the duration,
 * its track and stops, and the link to the ride on the web portal.
 */
class TripRow(
    val date: Date?,
    val id: Long?,
    val dateStr: String?,
    val endDate: String?,
    val author: CharSequence?,
    val advert: String?,
    val rating: String?,
    val badge: String?,
    val points: List<GeoPoint>?,
    val flaggedPoints: List<GeoPoint>?,
    val startPoint: GeoPoint?,
    val endPoint: GeoPoint?,
    val iconRes: Int,
    val isButton: Boolean,
    val hideChevron: Boolean,
    val connectionIconUrl: Uri?,
    val viewModel: DashboardViewModel
) : TripItem() {
    override val key: String? get() = id?.toString()
    override val tripId: String? get() = id?.toString()
    override val track: List<GeoPoint>? get() = points
    override val stops: List<GeoPoint>? get() = flaggedPoints
    override val start: GeoPoint? get() = startPoint
    override val end: GeoPoint? get() = endPoint
}
