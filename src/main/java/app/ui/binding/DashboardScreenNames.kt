package app.ui.binding

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import app.auth.AuthorizationProvider
import app.car.db.VehicleProfile
import app.car.lambdas.RemoteRepository
import app.carinfo.DashboardViewModel
import app.ui.event.Event
import com.prirotor.app.entity.car.PrivateSettingModel

/*
 * Names under which DetailBinding (layout dashboard_fragment) reads its super class, the included
 * bottom sheet binding, the view model and the car. Views are matched by constructor position and
 * type, car members by their position in the car profile's constructor (the profile's first
 * names: countryCode, postalCode, online, muted, demo, headline, schedule).
 */

/** The included bottom sheet (layout bottom_sheet, slot 14). */
typealias BottomsheetBinding = BottomSheetLayoutBinding

internal val MainScreenBinding.bottomSheet: BottomSheetLayoutBinding get() = toolbarLayout

/** The included loading overlay over the map (layout loading, slot 13). */
internal val MainScreenBinding.header: LoadingBinding get() = headerLayout

/** The root CoordinatorLayout (slot 0), whose tag is cleared with the other bound views'. */
internal val MainScreenBinding.actionButton: CoordinatorLayout get() = coordinatorLayout

// --- the bottom sheet's setters as this binding calls them

internal fun BottomSheetLayoutBinding.setVehicle(car: VehicleProfile?) = setViewModel(car)

/** The sheet is collapsed (windowEvent). */
internal fun BottomSheetLayoutBinding.setWindowVisible(collapse: Boolean) = setFabVisible(collapse)

internal fun BottomSheetLayoutBinding.setEditMode(editMode: Boolean) = setExpanded(editMode)

/** The log book row to scroll to. */
internal fun BottomSheetLayoutBinding.setSosState(position: Int) = setProgress(position)

// --- the car (VehicleProfile)

/** Help chat address (opened in the browser). */
internal val VehicleProfile.countryCode: String? get() = helpChatLink

/** The car administrator's phone number (dialled). */
internal val VehicleProfile.postalCode: String? get() = adminPhone

/** The private-mode button (its click asks for the private settings): the car allows private rides (canPrivate). */
internal val VehicleProfile.isOnline: Boolean get() = privateRequestEnabled

/**
 * The transport-mode button is shown on isMuted && isDemo; its dialog starts transport mode when the car is
 * not transporting and ends it when it is, so both operands are the car's transport permission (canTransport).
 */
internal val VehicleProfile.isMuted: Boolean get() = transportEnabled
internal val VehicleProfile.isDemo: Boolean get() = transportEnabled

/** The diagnostic text over the map. */
internal val VehicleProfile.headline: CharSequence? get() = diagnosticText

/** The temperatures line. */
internal val VehicleProfile.schedule: CharSequence? get() = temperatureText

// --- the dashboard view model

/** Data are being loaded (the loading overlay). */
internal val DashboardViewModel.loadingFlag: ObservableBoolean get() = loading

/** The private mode settings were asked for; their answer opens the private mode dialog. */
internal val DashboardViewModel.actionPendingFlag: ObservableBoolean get() = readyFlag

/** The car's private mode settings (cleared when no car is known). */
internal val DashboardViewModel.errorMessage: ObservableField<PrivateSettingModel?> get() = privateSettingState

/** The car's data are awaited over a not connected BLE link. */
internal val DashboardViewModel.contentVisibleFlag: ObservableBoolean get() = connectionWaiting

/** The log book is loading. */
internal val DashboardViewModel.playingFlag: ObservableBoolean get() = tripsLoading

/** A car command is being sent. */
internal val DashboardViewModel.editModeFlag: ObservableBoolean get() = commandPending

/** Moves the map camera onto the car and the user (map button). */
internal val DashboardViewModel.zoomEvent: Event<VehicleProfile?> get() = refuelEvent

/** Opens the car's detail screen for a car id. */
internal val DashboardViewModel.deleteEvent: Event<Long?> get() = rangeEvent

internal fun DashboardViewModel.selectedCarId(): Long? = resolveCarId()

/** LiveData.postValue under its shrunk name. */
internal fun <T> Event<T>.j(value: T?) = post(value)

/** The REST requests' token handling. */
internal val RemoteRepository.apiClient: AuthorizationProvider get() = authorizationProvider
