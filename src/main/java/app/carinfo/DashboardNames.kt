package app.carinfo

import android.content.SharedPreferences
import android.view.View
import android.widget.PopupWindow
import androidx.databinding.ObservableInt
import androidx.databinding.ViewDataBinding
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import app.auth.AppSettings
import app.format.listsEqual
import app.auth.DrawableResolver
import app.auth.ResourceText
import app.car.db.VehicleProfile
import app.talvevan.TalveVanDialogFragment
import app.ui.binding.BottomSheetLayoutBinding
import app.ui.binding.MainScreenBinding
import app.ui.binding.SpinnerBinding
import com.prirotor.app.app.MainActivity
import com.prirotor.app.screen.dashboard.DashboardFragment

// The dashboard's callbacks and fragment read these members under other names than the classes
// declare them.

/** The app's shared preferences (AppSettings.getPrefs). */
internal val AppSettings.prefs: SharedPreferences get() = getPrefs()

/** A spinner position still unset in the settings cache is stored as the first option. */
internal fun SharedPreferences.Editor.putInt(key: String, value: Int?): SharedPreferences.Editor =
    putInt(key, value ?: 0)

internal val MainActivity.resourceProvider: ResourceText get() = getResourceProvider()

/** An information text alone: the message dialog with its single button. */
internal fun MainActivity.showConfirmDialog(message: CharSequence) = showMessageDialog(message)

/** The confirm dialog with a command callback that takes the answer as Any? (true = positive). */
internal fun MainActivity.showConfirmDialog(
    message: CharSequence,
    title: CharSequence?,
    positiveButton: CharSequence?,
    negativeButton: CharSequence?,
    callback: (Any?) -> Any
) = showConfirmDialog(message, title, positiveButton, negativeButton) { confirmed: Boolean -> callback(confirmed) }

/** A text handed over from the dashboard (shareEvent), shown in the message dialog. */
internal fun MainActivity.Companion.showMessage(activity: MainActivity, text: String) =
    activity.showMessageDialog(text)

/** The month picker popup, kept so the bannerEvent observer can dismiss it. */
internal var DashboardFragment.infoWindow: PopupWindow?
    get() = popupWindow
    set(value) {
        popupWindow = value
    }

/** The bottom sheet include (bottom navigation, player controls, month selector). */
internal val MainScreenBinding.toolbar: BottomSheetLayoutBinding get() = toolbarLayout
internal val MainScreenBinding.bottomNav: BottomSheetLayoutBinding get() = toolbarLayout

/** The frame the map fragment is put into (R.id.mapView). */
internal val MainScreenBinding.mapView: View get() = fragmentContainer

/** The floating action button over the map. */
internal val MainScreenBinding.fabLayout: View get() = addButton

/** private_mode_prompt: the day spinner, the info icon and the text that also opens the info. */
internal val SpinnerBinding.radioGroup get() = spinner
internal val SpinnerBinding.infoButton: View get() = menuButton
internal val SpinnerBinding.button: View get() = label

/** The binding's root view. */
internal val ViewDataBinding.e: View get() = root

internal operator fun NavController.invoke(): NavController = this

internal fun NavController.o(directions: NavDirections) = navigate(directions)

internal val ObservableInt.b: Int get() = get()

internal fun DrawableResolver.getDimensionPixelSize(resourceId: Int): Int = getDimensionSize(resourceId)

/** The trips settings dialog's result callback (onSaved). */
internal var TalveVanDialogFragment.callback: ((Boolean?) -> Unit)?
    get() = onSaved
    set(value) {
        onSaved = value
    }

// VehicleProfile's flags under the names of its first draft (same constructor positions).

/** Private mode is on (isPrivate); when known the prompt only confirms turning it off or on now. */
internal val VehicleProfile.hasAlarm: Boolean? get() = isPrivate

/** Private mode set by this user (isMyPrivate). */
internal val VehicleProfile.hasImmobilizer: Boolean? get() = isMyPrivate

/** The car is in transport mode. */
internal val VehicleProfile.demo: Boolean get() = transporting

internal val VehicleProfile.active: Boolean get() = remoteClimateEnabled
internal val VehicleProfile.tracked: Boolean get() = commandsNonExclusive
internal val VehicleProfile.owner: Boolean get() = createEnabled

/** A car link's label. */
internal val app.menu.MenuLink.title: String? get() = name

/** START_ENGINE asked for (engineEvent). */
internal val DashboardViewModel.engineStartEvent get() = engineEvent

/** The month picker asked for (dialogEvent). */
internal val DashboardViewModel.locationEvent get() = dialogEvent

/** Whether two point lists hold the same points (AppUtilsKt's listsEqual in call form). */
internal fun listsEqual(first: List<Any?>?, second: List<Any?>?): Boolean = first.listsEqual(second)

/** The popup list's items (ItemListBinding.setItems). */
internal var app.ui.binding.ItemListBinding.items: List<*>?
    get() = mItems
    set(value) {
        setItems(value)
    }

/**
 * The cars a log book entry stands for. Entries (days, rides, refuelings) belong to the one car
 * shown, so they name none of their own.
 */
internal val app.trips.TripItem.items: List<VehicleProfile?>? get() = null

/** The log book sheet's root view, where the month picker is anchored. */
internal val app.ui.binding.LogBookSheetBinding.rootView: android.view.View get() = root
