package app.carinfo

import android.os.Parcelable
import app.auth.AppSettings
import app.auth.AuthorizationProvider
import app.callbacks2.ToolbarFragment
import app.maps.GeoPoint
import com.prirotor.app.screen.dashboard.DashboardFragment

// Names that DashboardSwitchFunction reads, joined to the members that hold them.

/** The dashboard's navigation arguments, read once the view model is built. */
internal val DashboardFragment.viewModelDelegate: Lazy<DashboardFragmentArgs> get() = lazyOf(argsHolder)

/** The screen's UI state, restored or default. */
internal fun ToolbarFragment<*, *>.uiState(): Parcelable = uiState

/** The corners of the map area shown before any car is known. */
internal val DashboardViewModel.Companion.defaultLocation: GeoPoint get() = DashboardViewModel.MAP_BOUNDS_SOUTH_WEST
internal val DashboardViewModel.Companion.fallbackLocation: GeoPoint get() = DashboardViewModel.MAP_BOUNDS_NORTH_EAST

/** The access token of the current login, null when signed out. */
internal val AuthorizationProvider.token: String? get() = currentAuthorization?.accessToken

internal val AppSettings.appVersionName: String? get() = getAppVersionName()
