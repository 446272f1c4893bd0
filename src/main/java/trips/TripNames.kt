package trips

import android.net.Uri
import androidx.databinding.ObservableField
import app.carinfo.DashboardViewModel
import app.trips.TripRow
import app.ui.event.Event
import app.ui.binding.PlayerControlsBinding
import androidx.constraintlayout.widget.ConstraintLayout

// A log book row's texts under the names TripItemBinding reads: the start and end times (date
// row), the title and end place (summary row), the distance or price and the duration (footer row).

internal val TripRow.dateText: CharSequence? get() = dateStr
internal val TripRow.timeText: CharSequence? get() = endDate
internal val TripRow.statusText: CharSequence? get() = author
internal val TripRow.noteText: CharSequence? get() = advert
internal val TripRow.iconText: CharSequence? get() = rating
internal val TripRow.detailText: CharSequence? get() = badge
internal val TripRow.backgroundRes: Int get() = iconRes
/** Private rides (hidden data) cannot be opened. */
internal val TripRow.clickable: Boolean get() = hideChevron
/** The row whose ride is selected on the map. */
internal val TripRow.highlighted: Boolean get() = isButton
/** The ride's page on the web portal. */
internal val TripRow.shareUri: Uri? get() = connectionIconUrl
/** The key the log book selects a row by once it is loaded again (TripListLoader). */
internal val TripRow.vin: String? get() = key

/** Loads the selected rides' tracks for the map. */
internal fun DashboardViewModel.selectTrips(ids: List<Long>) = requestCarDetails(ids)

internal fun <T> ObservableField<T>.update(value: T?) = set(value)

/** The selected row id kept in the view model's Int state. */
internal fun ObservableField<Int?>.update(value: Long?) = set(value?.toInt())

/** Fires the one-shot event with [value]. */
internal fun <T> Event<T>.emit(value: T?) = k(value)

// The player controls' root and playing flag under the names TripLinkBinding reads.
internal val PlayerControlsBinding.rootLayout: ConstraintLayout get() = root
internal var PlayerControlsBinding.mPlaying: Boolean
    get() = mIsPlaying
    set(value) { mIsPlaying = value }
