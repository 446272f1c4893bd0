/*
 * Builds the dashboard's trip list from the view model's ride, refueling, edit-state and car
 * values. Each ride and each refueling becomes a TripRow; the rows are merged, sorted newest first
 * and grouped under one TripGroupHeader per day. load() publishes the flat list of headers and
 * rows to carsLiveData, may turn a pending vin into the selected item, and consumes pending
 * selection values. Rides or refuelings that are absent just yield fewer rows.
 */
package app.carinfo

import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.auth.ResourceText
import app.format.formatCurrency
import app.format.formatDecimal
import app.format.formatDistance
import app.format.formatTime
import app.format.isSameDay
import app.format.letBoth
import app.trips.PointFilter
import app.trips.TripGroupHeader
import app.trips.TripItem
import app.trips.TripRow
import app.ui.util.ActivityUtils
import app.logging.AppLogger
import app.observable.value
import com.prirotor.app.R
import java.util.Date

/**
 * Keeps no state of its own; each load() call rebuilds tripItems from the view model's current
 * values.
 */
class TripListLoader(private val viewModel: DashboardViewModel) {
    fun load() {
        val ridesWrapper = viewModel.tripsState.value
        val tripMapper = viewModel.tripMapper
        val rides = ridesWrapper?.rides
        val refuelings = viewModel.carSubscriptionState.value
        val tripToStateMap = viewModel.commandResultState.value
        val car = viewModel.carLiveData.value

        val selectedHeader = viewModel.tripsLiveData.value
        val tripItems: MutableList<TripItem> = mutableListOf()
        val resourceText = tripMapper.resourceText
        val rideRows: List<TripRow>? = rides?.map { ride ->
            val editedRide = tripToStateMap?.get(ride.id)
            val isPurple = listOf(1L, 2L).contains(ride.hiddenData)
            val isHidden = ride.hiddenData in listOf(1L, 2L)
            val isRideOver = ride.hiddenData == 1L
            val webUrl =
                car?.takeIf { !it.muted && it.serial != null }
                    ?.let { Uri.parse("${it.serial}/detail/${ride.id}") }
            // Points come from the edited entry when it has a non-null list, otherwise from the
            // ride; mapNotNull drops any point for which letBoth yields null.
            val points = (editedRide?.points ?: ride.points)?.mapNotNull {
                letBoth(it.latitude(), it.longitude(), PointFilter.ALL)
            }
            // Only points whose isFlagged is exactly true are kept here; false and null are both
            // excluded.
            val flagged = (editedRide?.points ?: ride.points)?.filter { it.isFlagged == true }
                ?.mapNotNull { letBoth(it.latitude(), it.longitude(), PointFilter.FLAGGED) }
            TripRow(
                date = ride.startDate,
                id = ride.id,
                dateStr = isRideOver.not().let { if (it) formatTime(ride.startDate) else null },
                endDate = isRideOver.not().let { if (it) formatTime(ride.endDate) else null },
                author = isHidden.let {
                    // Hidden rides show a private or business label instead of the trimmed start
                    // place, and their advert (the end place) is null.
                    if (it) {
                        if (ride.isPrivate == true) resourceText.getTextResource(R.string.trip_private)
                        else resourceText.getTextResource(R.string.trip_business)
                    } else {
                        ride.startPlace?.trim()
                    }
                },
                advert = isHidden.not().let { if (it) ride.endPlace?.trim() else null },
                rating = ride.distance?.let { formatDistance(it) },
                badge = isRideOver.not().let { if (it) duration(ride.duration, resourceText) else null },
                points = points,
                flaggedPoints = flagged,
                startPoint = letBoth(editedRide?.startLatitude, editedRide?.startLongitude, PointFilter.START) ?: points?.firstOrNull(),
                endPoint = points?.lastOrNull(),
                iconRes = if (ride.isPrivate == true) R.drawable.marker_start_pin_circle else R.drawable.marker_end_pin,
                isButton = ride.id != null && (selectedHeader?.key == ride.id.toString() ||
                        (selectedHeader as? TripGroupHeader)?.items?.map { it.id }?.contains(ride.id) == true),
                hideChevron = !isHidden,
                connectionIconUrl = if (isPurple) null else webUrl,
                viewModel = viewModel
            )
        }

        var dataList: List<TripRow>?
        val refuelingRows: List<TripRow>? = refuelings?.map { refuel ->
            val date = refuel.date
            val id = refuel.id
            val dateStr = formatTime(refuel.date)
            val author =
                "${resourceText.getTextResource(R.string.refueling)} ${formatDecimal(refuel.quantity)} l"
            // Currency is appended then trimmed, so a null currency leaves no trailing space; a
            // formatting exception is logged and the advert becomes null.
            val advert = refuel.totalPrice?.let {
                val amount = it.toDouble()
                try {
                    "${formatCurrency(amount)} ${refuel.currency?.trim() ?: ""}".trim()
                } catch (ex: Exception) {
                    AppLogger.e("Failed to format $amount")
                    null
                }
            }
            // Serial and version are concatenated; if both are null or blank, url is null.
            val url = "${car?.serial ?: ""}${car?.version ?: ""}".takeIf { it.isNotBlank() }?.let { Uri.parse(it) }
            val iconRes = R.drawable.marker_end_pin
            TripRow(date, id, dateStr, null, author, null, advert, null, null, null, null, null, iconRes, false, false, url, viewModel)
        }

        // Null lists are dropped, so dataList is null only when both rides and refuelings are
        // null; empty lists give an empty dataList.
        dataList = listOf(rideRows, refuelingRows)
            .filterNotNull().takeIf { it.isNotEmpty() }?.flatten()

        var lastDate: Date? = null
        var lastGroup: TripGroupHeader? = null
        // A new header starts on the first item, on a null item date, or on a new day. A null date
        // also resets lastDate to null, so the following item starts another header too.
        dataList?.sortedByDescending { it.date }?.forEach { item ->
            val itemDate = item.date
            val lastDate2 = lastDate
            // Add Section Header for the Day (if necessary)
            if (lastDate2 == null || itemDate == null || !itemDate.isSameDay(lastDate2)) {
                val newDate = item.date
                lastDate = newDate
                lastGroup = TripGroupHeader(
                    ActivityUtils.formatDate(tripMapper.context, newDate),
                    mutableListOf(),
                    viewModel
                ).also(tripItems::add)
            }
            // Each row is added to the flat list right after its header and also to that header's
            // items.
            tripItems.add(item)
            lastGroup?.items?.add(item)
        }

        // The pending vin is consumed even when no key matches, in which case tripsLiveData
        // becomes null.
        if (!viewModel.subscriptionsLoading.value) {
            (viewModel.vinState.value as String?)?.let { vin ->
                viewModel.selectedTabState2.value = null
                viewModel.tripsLiveData.value = tripItems.find { it.key == vin }
                viewModel.vinState.value = null
            }
        }

        viewModel.updateConnectionLabel()
        viewModel.carsLiveData.value = tripItems
        // Set selected car
        val selectedId = viewModel.selectedIdState.value
        // Skipped while hasCommandFlag is set; otherwise 3 becomes 2, while 1 and 0 stay as they
        // are. The pending id is then cleared and DelayedAction runs on the main looper after 1000
        // ms.
        if (selectedId != null && !viewModel.hasCommandFlag.value) {
            viewModel.selectedCarIdData.value = if (selectedId > 1) selectedId - 1 else selectedId
            viewModel.selectedIdState.value = null
            Handler(Looper.getMainLooper()).postDelayed(DelayedAction(viewModel, 1),
                1000
            )
        }
    }

    // Formats a duration in seconds as "h:mm <hours>", "m <minutes>" or "s <seconds>".
    private fun duration(duration: Number?, resourceText: ResourceText): String? {
        if (duration == null) return null
        val hoursUnit = resourceText.getTextResource(2131952168)
        val minutesUnit = resourceText.getTextResource(2131952169)
        val secondsUnit = resourceText.getTextResource(2131952170)
        // toLong truncates any fraction, so 59.9 seconds is treated as 59.
        val totalSeconds = duration.toLong()
        return try {
            // For 3725 s, hours is 1, remainder 125 and minutes 2, giving "1:02" plus the hours
            // unit; for 125 s the result is "2" plus the minutes unit; for 45 s it is "45" plus
            // the seconds unit.
            val hours = totalSeconds / 3600
            val remainder = totalSeconds - 3600 * hours
            val minutes = remainder / 60
            when {
                hours > 0L -> "$hours:${minutes.toString().padStart(2, '0')} $hoursUnit"
                minutes > 0L -> "$minutes $minutesUnit"
                else -> "${remainder - 60 * minutes} $secondsUnit"
            }
        } catch (e: Exception) {
            AppLogger.e("Failed to format $totalSeconds")
            null
        }
    }
}
