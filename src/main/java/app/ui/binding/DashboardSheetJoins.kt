package app.ui.binding

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.bluetooth.ConnectionState
import app.bluetooth.UartBleManager
import app.bluetooth.service.BluetoothScanController
import app.car.db.VehicleProfile
import app.carinfo.DashboardViewModel
import app.trips.TripGroupHeader
import app.trips.TripItem
import app.ui.edit.RowState
import com.melrorio.common.util.view.SyncIcon
import com.prirotor.app.R
import com.prirotor.app.util.view.BottomSheetScrollView
import com.prirotor.app.util.view.PinnedBottomSheetLayout

/*
 * Names under which the dashboard's bottom-sheet bindings (MainSheetBinding: layout bottom_sheet,
 * CarDetailsBinding: car_info_bottom_sheet, BottomSheetBinding: log_book_bottom_sheet,
 * HeaderBinding: log_book_header_item) read what their super classes, the included bindings, the
 * view model and the car model declare under other names. Views are matched by constructor
 * position, type and use.
 */

/** The log book sheet's abstract binding under the names its users give it. */
typealias BaseBottomSheetBinding = LogBookSheetBinding
typealias BottomNavIncludeBinding = LogBookSheetBinding

internal fun ViewDataBinding.markDirty(fieldId: Int) = notifyPropertyChanged(fieldId)

/** ObservableField/ObservableBoolean.set under its shrunk name. */
internal fun <T> ObservableField<T>.e(value: T) = set(value)
internal fun ObservableBoolean.e(value: Boolean) = set(value)

internal fun PinnedBottomSheetLayout.setPinned(pinned: Boolean) {
    this.pinned = pinned
}

internal fun SyncIcon.setSyncing(syncing: Boolean) {
    this.syncing = syncing
}

// --- bottom_sheet (BottomSheetLayoutBinding): the included loading and log book bindings, state

/** The included loading layout (slot 7). */
internal val BottomSheetLayoutBinding.headerBinding: LoadingBinding get() = content

/** The included log book sheet (slot 6). */
internal val BottomSheetLayoutBinding.bottomNavInclude: LogBookSheetBinding get() = viewModel

/** Log book row to scroll to. */
internal var BottomSheetLayoutBinding.mProgress: Int
    get() = mSheetState
    set(value) {
        mSheetState = value
    }

/** Selected bottom navigation item. */
internal var BottomSheetLayoutBinding.mDuration: Int
    get() = mNavSelection
    set(value) {
        mNavSelection = value
    }

/** Sheet to be collapsed. */
internal var BottomSheetLayoutBinding.mCollapsed: Boolean
    get() = mRepeat
    set(value) {
        mRepeat = value
    }

// --- loading (LoadingBinding) as the including bindings set it

internal fun LoadingBinding.setCompact(compact: Boolean) = setExpanded(compact)
internal fun LoadingBinding.setTransparent(transparent: Boolean) = setExpanded(transparent)
internal fun LoadingBinding.setCentered(shown: Boolean) = setLoading(shown)
internal fun LoadingBinding.setShowProgress(shown: Boolean) = setLoading(shown)

// --- no_cars (PlayerControlsBinding)

internal fun PlayerControlsBinding.setCentered(shown: Boolean) = setPlaying(shown)

// --- log_book_bottom_sheet (LogBookSheetBinding) as bottom_sheet sets it

internal fun LogBookSheetBinding.setTrack(viewModel: DashboardViewModel?) = setViewModel(viewModel)
internal fun LogBookSheetBinding.setViewModel(car: VehicleProfile?) = setCar(car)
internal fun LogBookSheetBinding.setContentVisible(visible: Boolean) = setLoading(visible)
internal fun LogBookSheetBinding.setPlaying(loading: Boolean) = setHasTitle(loading)
/** The dashboard's log book rows (TripItem) as the sheet layout passes them on. */
@Suppress("UNCHECKED_CAST")
internal fun LogBookSheetBinding.setQueue(items: List<*>?) = setItems(items as List<TripItem>?)
internal fun LogBookSheetBinding.setTitle(emptyText: String?) = setSubtitle(emptyText)
internal fun LogBookSheetBinding.setProgress(position: Int) = setPosition(position)

/** The log book list's touch handling (see [LogListTouchHandler]). */
internal fun ItemHandler(list: RecyclerView): RecyclerView.OnItemTouchListener = LogListTouchHandler(list)

// --- car_info_bottom_sheet (BottomSheetBinding2) as bottom_sheet sets it

internal fun BottomSheetBinding2.setTrack(viewModel: DashboardViewModel?) = setDialogState(viewModel)
internal fun BottomSheetBinding2.setViewModel(car: VehicleProfile?) = setUiState(car)
internal fun BottomSheetBinding2.setRepeat(syncing: Boolean) = setDraggable(syncing)
/**
 * The dashboard's visibleFlag: set on resume until the server's next status is in (the map re-fits its
 * camera meanwhile); the command rows show once that status is in, with commands offered on it.
 */
internal fun BottomSheetBinding2.setVisible(awaitingStatus: Boolean) = setExpanded(!awaitingStatus)
internal fun BottomSheetBinding2.setContentVisible(visible: Boolean) = setScrollable(visible)

// --- car_info_bottom_sheet views, in the super constructor's order

internal val BottomSheetBinding2.titleView: TextView get() = titleText
internal val BottomSheetBinding2.titleIcon: ImageView get() = iconView
internal val BottomSheetBinding2.readyLayout: LinearLayout get() = contentLayout
internal val BottomSheetBinding2.allowStartButton: Button get() = primaryButton
internal val BottomSheetBinding2.statusDetailView: TextView get() = subtitleText
internal val BottomSheetBinding2.statusView: TextView get() = footerText
internal val BottomSheetBinding2.statusLayout: LinearLayout get() = footerLayout
internal val BottomSheetBinding2.blinkButton: Button get() = secondaryButton
internal val BottomSheetBinding2.connectionButton: ImageButton get() = closeButton
internal val BottomSheetBinding2.detailsLayout: ConstraintLayout get() = headerLayout
internal val BottomSheetBinding2.detailsDivider: View get() = headerDivider
internal val BottomSheetBinding2.fuelView: TextView get() = headerTitle
internal val BottomSheetBinding2.refreshLayout: LinearLayout get() = actionsLayout
internal val BottomSheetBinding2.tapArea: View get() = separator
internal val BottomSheetBinding2.connectedLabel: TextView get() = captionText
internal val BottomSheetBinding2.subtitleView: TextView get() = valueText
internal val BottomSheetBinding2.headerIcon: ImageView get() = arrowIcon
internal val BottomSheetBinding2.alarmLayout: LinearLayout get() = rowLayout
internal val BottomSheetBinding2.locationDetailView: TextView get() = labelText
internal val BottomSheetBinding2.locationIcon: ImageView get() = badgeIcon
internal val BottomSheetBinding2.locationView: TextView get() = detailText
internal val BottomSheetBinding2.locationDetailLayout: LinearLayout get() = detailLayout
internal val BottomSheetBinding2.honkButton: Button get() = confirmButton
internal val BottomSheetBinding2.warningView: TextView get() = errorText
internal val BottomSheetBinding2.detailsButton: Button get() = retryButton
internal val BottomSheetBinding2.detailsLabel: TextView get() = countText
internal val BottomSheetBinding2.connectedDivider: View get() = dividerTop
internal val BottomSheetBinding2.offlineDividerTop: View get() = dividerBottom
internal val BottomSheetBinding2.offlineDividerMiddle: View get() = dividerStart
internal val BottomSheetBinding2.offlineDividerBottom: View get() = dividerEnd
internal val BottomSheetBinding2.errorView: TextView get() = hintText
internal val BottomSheetBinding2.errorIcon: ImageView get() = leadingIcon
internal val BottomSheetBinding2.errorLayout: LinearLayout get() = leadingLayout
internal val BottomSheetBinding2.secondaryInfoView: TextView get() = summaryText
internal val BottomSheetBinding2.infoView: TextView get() = timeText
internal val BottomSheetBinding2.infoLayout: LinearLayout get() = timeLayout
internal val BottomSheetBinding2.lockButton: Button get() = actionButton
internal val BottomSheetBinding2.statusIcon: ImageView get() = thumbnailIcon
internal val BottomSheetBinding2.footerIcon: ImageView get() = chevronIcon
internal val BottomSheetBinding2.tripsView: TextView get() = progressText
internal val BottomSheetBinding2.scrollView: BottomSheetScrollView get() = sheetScroll
internal val BottomSheetBinding2.bottomLayout: ConstraintLayout get() = sheetLayout
internal val BottomSheetBinding2.mileageView: TextView get() = notesText
internal val BottomSheetBinding2.noteView: TextView get() = subnoteText
internal val BottomSheetBinding2.noteIcon: ImageView get() = previewImage
internal val BottomSheetBinding2.noteLayout: LinearLayout get() = previewLayout
internal val BottomSheetBinding2.extraIcon: ImageView get() = badgeImage
internal val BottomSheetBinding2.unlockButton: Button get() = doneButton

// --- the car (VehicleProfile, built by CarInfoFactory) as the car info sheet reads it

internal val VehicleProfile.id: Long get() = vehicleId
/** Command rows (RowState pairs) for the sheet's command list. */
@Suppress("UNCHECKED_CAST")
internal val VehicleProfile.items: ArrayList<RowState>? get() = commandRows as? ArrayList<RowState>
/** State line: state text, the time it was reported, its icon. */
internal val VehicleProfile.statusDetailText: CharSequence get() = stateDateText
internal val VehicleProfile.titleIconRes: Int? get() = stateIconRes
internal val VehicleProfile.titleIconTint: Int? get() = stateIconColor
internal val VehicleProfile.errorText: CharSequence? get() = stateErrorText
internal val VehicleProfile.errorIconRes: Int get() = stateErrorIconRes ?: 0
/** Fuel level and range, coloured like the state (grey when the data is old). */
internal val VehicleProfile.fuelText: CharSequence? get() = fuelValue
internal val VehicleProfile.mileageText: CharSequence? get() = dashboardRange
internal val VehicleProfile.tripsText: CharSequence get() = driverText
/** Position: address (statusText), parking place, icon in the state's colour. */
internal val VehicleProfile.locationText: CharSequence get() = statusText
internal val VehicleProfile.locationDetailText: CharSequence? get() = parkingPlaceName
internal val VehicleProfile.locationIconTint: Int get() = stateColor
/** EV battery: label, and the value that shows the line when known. */
internal val VehicleProfile.infoText: CharSequence get() = fillingLabel
internal val VehicleProfile.secondaryInfoText: CharSequence? get() = fillingValue
internal val VehicleProfile.warningText: CharSequence? get() = diagnosticText
/** Temperatures, with the temperature icon. */
internal val VehicleProfile.noteText: CharSequence? get() = temperatureText
internal val VehicleProfile.noteIconRes: Int? get() = temperatureText?.let { R.drawable.temperature }
internal val VehicleProfile.noteIconTint: Int? get() = null
/** Fuel gauge icon (0: none). */
internal val VehicleProfile.extraIconRes: Int? get() = dashboardIcon.takeIf { it != 0 }
internal val VehicleProfile.extraIconTint: Int? get() = null
internal val VehicleProfile.connectionIconRes: Int get() = bluetoothIcon
internal val VehicleProfile.connectionIconTint: Int get() = bluetoothColor
internal val VehicleProfile.showConnectionButton: Boolean get() = hasFeatures
internal val VehicleProfile.commandsAvailable: Boolean? get() = hasFeatures
/** Data fresh from the server (not the app cache): commands and the live block are offered. */
internal val VehicleProfile.connected: Boolean? get() = liveData
/** A take-over inspection is requested: the sheet offers it (its button opens the take-over). */
internal val VehicleProfile.inUse: Boolean? get() = openFlag
internal val VehicleProfile.canBlink: Boolean get() = canWarningLights
internal val VehicleProfile.canHonk: Boolean get() = canHorn
/** Key-off state replaces the "ready" line; the not-locked state shows the same warning line. */
internal val VehicleProfile.alarmActive: Boolean? get() = showKeyOffState
internal val VehicleProfile.alarmVisible: Boolean get() = showNotLockedState

// --- the dashboard view model as the sheets call it

internal val DashboardViewModel.listVisible: ObservableBoolean get() = visibleFlag
internal val DashboardViewModel.openLogbookEvent get() = tripsEvent
/** Tapping the car's name opens the cars list. */
internal val DashboardViewModel.carClickEvent get() = clearEvent
/** The day header picks its rows: their key is remembered and their details are loaded. */
internal val DashboardViewModel.selectedHeaderKey: ObservableField<String?> get() = vinState
internal fun DashboardViewModel.selectIds(ids: List<Long>) = requestCarDetails(ids)

/** Refresh button: reload the car status from the server (not the cache) and the trips. */
internal fun DashboardViewModel.refreshAll(refreshStatus: Boolean, refreshTrips: Boolean) =
    refresh(refreshTrips = refreshTrips, skipCarsCache = refreshStatus)

internal val BluetoothScanController.client: UartBleManager get() = bleManager
internal val UartBleManager.connection: ObservableField<ConnectionState> get() = connectionState
internal val ObservableField<ConnectionState>.state: ConnectionState? get() = get()

// --- log_book_header_item (HeaderBinding)

internal val TripGroupHeader.title: CharSequence? get() = label

/** The no-cars row's link: the cars list, where a car is chosen (the observer of clearEvent navigates there). */
internal val app.carinfo.DashboardViewModel.linkEvent get() = clearEvent
