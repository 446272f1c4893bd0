/*
 * Turns dashboard LiveData emissions into UI actions, with the kind fixed at construction choosing
 * the single branch that runs on each onChanged. The emitted value is cast to whatever that branch
 * needs: a Boolean, a Long id, a VehicleProfile, a Throwable or a String. State is shared through
 * the fragment: kind 7 stores its popup in infoWindow so that kind 8 can dismiss it. Kind 17 posts
 * DashboardRunnable kind 1 to the main looper for the follow-up camera fit.
 */
package app.carinfo

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ListPopupWindow
import android.widget.PopupWindow
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.navigation.ActionOnlyNavDirections
import app.ui.binding.ItemListBinding
import app.ui.binding.MainScreenBinding
import app.callbacks2.PermissionRequester
import com.prirotor.app.app.MainActivity
import com.prirotor.app.screen.dashboard.DashboardFragment
import app.errors.ApiException
import app.errors.ServiceException
import app.format.toLatLng
import app.ui.menu.ItemState
import app.observable.value
import app.talvevan.TalveVanDialogFragment
import app.car.db.VehicleProfile

// One observer type for all dashboard events; kind selects the handled event.
class DashboardObserver2(
    private val fragment: DashboardFragment,
    private val kind: Int
) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        when(kind) {
            // A null Boolean is ignored, and a non-null one is passed to requestLocationPermission
            // unchanged.
            0 -> (t as Boolean?)?.let {
                fragment.requestLocationPermission(it)
            }
            1 -> fragment.mainActivity?.let {
                val callback = DashboardCallback(fragment, 6)
                // The dialog appears only while Bluetooth permissions are missing; otherwise this
                // kind does nothing.
                if (!it.hasBluetoothPermissions()) {
                    it.showNeutralDialog(
                        it.resourceProvider.getTextResource(2131951741),
                        PermissionRequester(it, callback, 0)
                    )
                }
            }
            2 -> {
                // granted is null when no activity is attached, false when the dialog was shown
                // and true otherwise. Below API 33 the check is skipped, so granted is true
                // whenever the activity exists. Only true triggers refreshSession.
                val granted = fragment.mainActivity?.let {
                    val callback = DashboardCallback(fragment, 7)
                    // From Android 13 on, notifications need the runtime permission
                    if (Build.VERSION.SDK_INT >= 33 && (!NotificationManagerCompat.from(it).areNotificationsEnabled()
                                || ContextCompat.checkSelfPermission(it, "android.permission.POST_NOTIFICATIONS") != 0)) {
                        it.showNeutralDialog(
                            it.resourceProvider.getTextResource(2131952035),
                            PermissionRequester(it, callback, 1)
                        )
                        false
                    } else {
                        true
                    }
                }
                if (granted == true) {
                    fragment.mainActivity?.refreshSession()
                }
            }
            // For kinds 3, 9, 12, 13 and 14, t must be a non-null Long id, or the cast throws.
            3 -> fragment.navController.navigate(ToTripsAction(t as Long))
            4 -> fragment.mainActivity?.showSnackbarById(2131951738, false, false)
            5 -> fragment.mainActivity?.showSnackbarById(2131952034, false, true)
            6 -> fragment.mainActivity?.showSnackbarById(2131951835, false, false)
            // The popup is built only if the main-screen binding, the bottom-nav view model and
            // its root view all exist.
            7 -> (fragment.binding.binding as MainScreenBinding?)?.bottomNav?.viewModel?.let { v ->
                v.rootView?.let { view ->
                    val binding = ItemListBinding.inflate(LayoutInflater.from(view.context))
                    val viewModel = fragment.viewModel
                    // An item is marked selected when its month and year both equal the view
                    // model's current month and year state.
                    val list = viewModel.lazyFactory.value.map {
                        ItemState(
                            label = it.label,
                            onClick = viewModel,
                            data = it,
                            selected = it.month == viewModel.monthState.get() && it.year == viewModel.yearState.get()
                        )
                    }
                    binding.items = list
                    val window = PopupWindow(binding.root, ListPopupWindow.WRAP_CONTENT, ListPopupWindow.WRAP_CONTENT)
                    // Kept on the fragment so that a later kind 8 emission can dismiss this popup.
                    fragment.infoWindow = window
                    window.apply {
                        isOutsideTouchable = true
                        elevation = fragment.resources.getDimension(2131100499)
                        showAsDropDown(view, 0, 0, Gravity.BOTTOM)
                    }
                }
            }
            8 -> fragment.infoWindow?.dismiss()
            9 -> fragment.navController.navigate(ToMapAction(t as Long))
            10 -> fragment.launchNavigation(t as VehicleProfile, null)
            11 -> {
                // A ServiceException also raises the loading flag before the
                // snackbar-or-handleError choice below.
                if (t is ServiceException) {
                    fragment.viewModel.loading.set(true)
                }
                // Only an ApiException gets the fixed snackbar; every other value, null included,
                // goes to handleError.
                if (t is ApiException) {
                    fragment.mainActivity?.showSnackbarById(2131951835, false, false)
                }
                else fragment.mainActivity?.handleError(t as Throwable?)
            }
            12 -> fragment.navController.navigate(ToCarAction(t as Long, true))
            13 -> fragment.navController.navigate(ToInfoAction(t as Long))
            14 -> fragment.navController.navigate(ToCarAction(t as Long, false))
            15 -> fragment.navController.navigate(ActionOnlyNavDirections(2131296876))
            16 -> (t as String?)?.let { s ->
                fragment.mainActivity?.let { MainActivity.showMessage(it, s) }
            }
            17 -> {
                fragment.refreshMap(false)
                val viewModel = fragment.viewModel
                // Past refreshMap, nothing happens without a map holder or while the sleeping flag
                // is set.
                if (viewModel.mapHolder.get() != null && !viewModel.sleepingFlag.get()) {
                    // Trip data points take precedence over the car's stored location and the
                    // device location, in the same order DashboardRunnable kind 1 uses.
                    val gp = viewModel.tripsLiveData.value?.carPoint
                    val cp = gp ?: viewModel.carLiveData.value?.location
                    val gp2 = viewModel.tripsLiveData.value?.userPoint
                    val cp2 = gp2 ?: viewModel.locationState.get()?.toLatLng()
                    // With neither position known, the camera moves to the lazyHelper value
                    // instead.
                    if (cp == null && cp2 == null) {
                        viewModel.mapHolder.get()?.move(viewModel.lazyHelper.value)
                    }
                    // The delayed fit is skipped only when the dirty and updating flags are both
                    // already true. The runnable repeats these checks after 330 ms.
                    if (!viewModel.dirtyFlag.get() || !viewModel.updatingFlag.get()) {
                        Handler(Looper.getMainLooper()).postDelayed(DashboardRunnable(fragment, 1), 330L)
                    }
                }
            }
            18 -> fragment.mainActivity?.binding?.drawerLayout?.apply {
                // Toggles the start drawer: if it is open it closes, otherwise it opens.
                if (isDrawerOpen(Gravity.START)) closeDrawer(Gravity.START)
                else openDrawer(Gravity.START)
            }
            else -> {
                // Every kind not listed above lands here: kind 19, the start event, carries the car.
                val carId = (t as VehicleProfile).vehicleId
                // t must be a VehicleProfile here. Its vehicleId goes to the dialog as the "carId"
                // argument, and the dialog reports back through DashboardCallback kind 1.
                val dialog = TalveVanDialogFragment()
                dialog.arguments = Bundle().apply {
                    putLong("carId", carId)
                }
                dialog.callback = DashboardCallback(fragment, 1)
                dialog.show(fragment.parentFragmentManager, "TripsSettingsFragment")
            }
        }
    }
}
