/*
 * Turns LiveData emissions from the dashboard view model into UI work on the dashboard fragment
 * and its host activity. Each instance handles exactly one event, fixed by mode when it is built.
 * The events cover: confirmation dialogs that hand a vehicle to CarCommandSender with a command
 * index, privacy-mode and transport-mode spinner dialogs whose last choice is kept in preferences
 * through settingsProvider, map refresh after a new item list, error snackbars, navigation, and a
 * Bluetooth enable request. Most branches need fragment.mainActivity to be non-null and do nothing
 * when it is missing, so an emission that arrives after the fragment loses its activity is
 * dropped.
 */
package app.carinfo

import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import androidx.lifecycle.Observer
import app.callbacks.MultiCaseLambda
import app.callbacks2.MainActivityAction
import app.car.db.VehicleProfile
import app.format.letBoth
import app.ui.binding.SpinnerBinding
import app.ui.binding.SpinnerRowBinding
import app.vehicles.ItemsResult
import app.carinfo.ToDashboardAction
import com.prirotor.app.R
import com.prirotor.app.screen.dashboard.DashboardFragment
import androidx.appcompat.app.AlertDialog

// One observer class for many dashboard events; mode selects which event this instance handles.
class DashboardObserver(val fragment: DashboardFragment, val viewModel: DashboardViewModel, val mode: Int) :
    Observer<Any?> {

    /**
     * Secondary constructor with the first two parameters swapped; it only forwards to the primary
     * constructor, so both orders build the same observer.
     */
    constructor(viewModel: DashboardViewModel, fragment: DashboardFragment, mode: Int) : this(fragment, viewModel, mode)

    /**
     * The value is typed Any? because one class serves many LiveData types; each branch casts it
     * to the type its mode expects, and an emission of another type fails the cast with
     * ClassCastException.
     */
    override fun onChanged(value: Any?) {
        // Spinner start index shared by the privacy-mode and transport-mode branches; it stays 0
        // when no stored selection is found.
        var radioGroup = 0
        when (mode) {
            0 -> {
                val activity = fragment.mainActivity
                if (activity != null) {
                    // The result handler is registered before the dialog opens, so the activity
                    // already has a DashboardStateObserver with mode 1 ready when the settings
                    // flow returns.
                    activity.onNotificationResult =
                        DashboardStateObserver(viewModel, 1)
                    // On API 31 and above a different explanation string is shown; the confirm
                    // button runs MainActivityAction with mode 2 and the cancel button uses
                    // switch_not.
                    activity.showConfirmDialog(
                        activity.getString(
                            if (Build.VERSION.SDK_INT >= 31) (R.string.sys_locat_pri) else (R.string.sys_locat_origin)
                        ),
                        null as String?,
                        activity.getString(R.string.settings),
                        activity.getString(R.string.switch_not),
                        MainActivityAction(
                            activity,
                            2
                        )
                    )
                }
            }

            // run is inline, so each bare return inside this block leaves onChanged itself and not
            // just the lambda.
            1 -> run {
                var carInstructionManualCount = value as VehicleProfile?
                fragment.updateMapOverlays()
                // The map overlays are already refreshed before this check. The dialog opens only
                // while busyFlag's b is true, and e(false) is called before the vehicle is
                // checked, so a null vehicle still takes the flag down without showing anything.
                val util = viewModel.busyFlag
                if (!util.b) {
                    return
                }
                util.e(false)
                if (carInstructionManualCount == null) {
                    return
                }
                // Upload callback with mode 1 that the privacy dialog listener receives for this
                // vehicle.
                val dashboardClickListener = DashboardUploadCallback(1, viewModel, carInstructionManualCount)
                // Check if vehicle has alarm or immobilizer
                val hasAlarm = carInstructionManualCount.hasAlarm
                val hasImmobilizer = carInstructionManualCount.hasImmobilizer ?: false
                // The elvis takes hasAlarm whenever it is non-null and uses hasImmobilizer only
                // when hasAlarm is null. Example: hasAlarm=false with hasImmobilizer=true gives
                // false, while hasAlarm=null with hasImmobilizer=true gives true.
                val hasSecuritySystem = hasAlarm ?: hasImmobilizer
                val dashboardFragment = fragment
                val mainActivity = dashboardFragment.mainActivity
                if (mainActivity != null) {
                    val from = LayoutInflater.from(mainActivity)
                    val inflate = W.p.j(
                        from,
                        R.layout.private_mode_prompt,
                        null,
                        false,
                        null
                    ) as SpinnerBinding
                    // Three fixed options, plus a fourth whose label depends on hasSecuritySystem:
                    // set_model_op_off when true, set_model_op_4 otherwise. The spinner always
                    // holds four entries.
                    val textResources = ArrayList<CharSequence?>()
                    textResources.add(dashboardFragment.viewModel.localization.getTextResource(R.string.set_model_op_1))
                    textResources.add(dashboardFragment.viewModel.localization.getTextResource(R.string.set_model_op_2))
                    textResources.add(dashboardFragment.viewModel.localization.getTextResource(R.string.set_model_op_3))
                    if (hasSecuritySystem) {
                        textResources.add(dashboardFragment.viewModel.localization.getTextResource(R.string.set_model_op_off))
                    } else {
                        textResources.add(dashboardFragment.viewModel.localization.getTextResource(R.string.set_model_op_4))
                    }
                    val arrayAdapter =
                        ArrayAdapter<CharSequence?>(mainActivity, R.layout.spinner_item_1, textResources)
                    // The binding's radioGroup property is handed an ArrayAdapter, so it acts as
                    // the spinner of this layout.
                    inflate.radioGroup.adapter = arrayAdapter
                    // Each of the two cases restores its own stored index. The value is read from
                    // SharedPreferences once, defaults to 0 and is cached in a nullable
                    // settingsProvider field, so later dialogs skip the preference read. Example:
                    // with no stored "PrivateModeSelectionTurnOff" the field becomes 0 and the
                    // first option is preselected.
                    if (hasSecuritySystem) {
                        val settingsProvider = dashboardFragment.viewModel.settingsProvider
                        if (settingsProvider.carYearCount == null) {
                            settingsProvider.carYearCount = settingsProvider.getPrefs().getInt("PrivateModeSelectionTurnOff", 0)
                        }
                        val carYearCount = settingsProvider.carYearCount
                        if (carYearCount != null) {
                            radioGroup = carYearCount
                        }
                    } else {
                        val settingsProvider2 = dashboardFragment.viewModel.settingsProvider
                        if (settingsProvider2.carVersionCode == null) {
                            settingsProvider2.carVersionCode = settingsProvider2.getPrefs().getInt("PrivateModeSelectionTurnOn", 0)
                        }
                        val carVersionCode = settingsProvider2.carVersionCode
                        if (carVersionCode != null) {
                            radioGroup = carVersionCode
                        }
                    }
                    // The restored index is applied after the adapter is set; a stored index must
                    // stay below four to match an entry.
                    inflate.radioGroup.setSelection(radioGroup)
                    // One listener serves both dialog buttons and gets the security state, the
                    // binding to read the chosen index from, the upload callback and the raw
                    // hasAlarm.
                    val privateModeDialog = PrivateModeDialogListener(
                        hasSecuritySystem,
                        dashboardFragment,
                        inflate,
                        dashboardClickListener,
                        hasAlarm
                    )
                    // The info button and the plain button share one click listener with mode 4.
                    val dashboardClickListener2 = DashboardClickListener(dashboardFragment, 4)
                    inflate.infoButton.setOnClickListener(dashboardClickListener2)
                    inflate.button.setOnClickListener(dashboardClickListener2)
                    val builder = AlertDialog.Builder(mainActivity)
                    val message: CharSequence
                    // The title or message text and the positive label (clear or off) both follow
                    // hasSecuritySystem.
                    message = if (hasSecuritySystem) {
                        dashboardFragment.viewModel.localization.getTextResource(R.string.title_painting)
                    } else {
                        dashboardFragment.viewModel.localization.getTextResource(R.string.con_22)
                    }
                    // The layout with the spinner is attached only when hasAlarm is null;
                    // otherwise the dialog shows plain text and no spinner, so the listener cannot
                    // expect a user choice in that case.
                    if (hasAlarm == null) {
                        builder.setTitle(message)
                        builder.setView(inflate.e)
                    } else {
                        builder.setMessage(message)
                    }
                    builder.setPositiveButton(
                        if (hasSecuritySystem) {
                            dashboardFragment.viewModel.localization.getTextResource(R.string.clear)
                        } else {
                            dashboardFragment.viewModel.localization.getTextResource(R.string.off)
                        },
                        privateModeDialog
                    )
                    builder.setNegativeButton(
                        dashboardFragment.viewModel.localization.getTextResource(R.string.switch_not),
                        privateModeDialog
                    )
                    // The dialog is built and shown at once; no reference is kept, so nothing here
                    // dismisses it later.
                    builder.create().show()
                }
            }

            2 -> {
                // The data refresh and map overlay update run before the null check, so even a
                // null result triggers both.
                val itemsResult = value as ItemsResult?
                viewModel.launchDataRefresh()
                fragment.updateMapOverlays()
                if (itemsResult == null) {
                    return
                }
                // selectedTabState2's b holds the last result that was handled; an equal result
                // returns here, before the map is refreshed again.
                val latLngUtilsKt = viewModel.selectedTabState2
                if (latLngUtilsKt.b == itemsResult) {
                    return
                }
                // An empty list is passed to letBoth as null, so empty and null lists are treated
                // the same; MultiCaseLambda with mode 3 receives the mapHolder value and the list.
                val invoke: List<VehicleProfile?>? = itemsResult.items
                fragment.refreshMap(false)
                letBoth<String?, List<VehicleProfile?>?, Unit>(
                    fragment.viewModel.mapHolder.b as String?,
                    if (invoke.isNullOrEmpty()) null else invoke,
                    MultiCaseLambda(fragment, 3)
                )
                // The result is stored only after the map work, so a result whose handling
                // returned early is not marked as handled.
                latLngUtilsKt.e(itemsResult)
            }

            3 -> {
                // A non-null message is shown as it is and then returns. The network_error
                // snackbar appears when the message is null, or when the first activity lookup
                // fails, in which case the second lookup finds no activity either.
                val str = value as String?
                if (str != null) {
                    val mainActivity2 = fragment.mainActivity
                    if (mainActivity2 != null) {
                        mainActivity2.showSnackbar(
                            str,
                            false,
                            false
                        )
                        return
                    }
                }
                val mainActivity3 = fragment.mainActivity
                if (mainActivity3 != null) {
                    mainActivity3.showSnackbarById(
                        R.string.network_error,
                        false,
                        false
                    )
                }
            }

            4 -> {
                // Modes 4 to 11 share one pattern: a confirmation dialog whose confirm button is a
                // CarCommandSender for the emitted vehicle. The command index runs from 0 in mode
                // 4 to 7 in mode 11, and switch_not is always the cancel label.
                val object26 = value as VehicleProfile?
                val mainActivity4 = fragment.mainActivity
                if (mainActivity4 != null) {
                    val textResource = viewModel.localization.getTextResource(R.string.manager_wheels)
                    val localization = viewModel.localization
                    val textResource2 = localization.getTextResource(R.string.hisOperation)
                    val textResource3 = localization.getTextResource(R.string.switch_not)
                    val dashboardClickListener = CarCommandSender(viewModel, object26, 0)
                    // The second argument is the null message slot; modes 7, 8 and 10 fill it with
                    // a warning text instead.
                    mainActivity4.showConfirmDialog(
                        textResource,
                        null as String?,
                        textResource2,
                        textResource3,
                        dashboardClickListener
                    )
                }
            }

            5 -> {
                val object27 = value as VehicleProfile?
                val mainActivity5 = fragment.mainActivity
                if (mainActivity5 != null) {
                    val textResource4 = viewModel.localization.getTextResource(R.string.hisl)
                    val localization5 = viewModel.localization
                    val textResource5 = localization5.getTextResource(R.string.his)
                    val textResource6 = localization5.getTextResource(R.string.switch_not)
                    // Command index 1; the vehicle is passed on even when null, since no null
                    // check runs here.
                    val dashboardClickListener2 = CarCommandSender(viewModel, object27, 1)
                    mainActivity5.showConfirmDialog(
                        textResource4,
                        null as String?,
                        textResource5,
                        textResource6,
                        dashboardClickListener2
                    )
                }
            }

            6 -> {
                val object28 = value as VehicleProfile?
                val mainActivity6 = fragment.mainActivity
                if (mainActivity6 != null) {
                    val textResource7 = viewModel.localization.getTextResource(R.string.manager_start_stop)
                    val localization8 = viewModel.localization
                    val textResource8 = localization8.getTextResource(R.string.movingFast)
                    val textResource9 = localization8.getTextResource(R.string.switch_not)
                    // Command index 2 for the start-stop confirmation.
                    val dashboardClickListener3 = CarCommandSender(viewModel, object28, 2)
                    mainActivity6.showConfirmDialog(
                        textResource7,
                        null as String?,
                        textResource8,
                        textResource9,
                        dashboardClickListener3
                    )
                }
            }

            7 -> {
                val object29 = value as VehicleProfile?
                val mainActivity7 = fragment.mainActivity
                if (mainActivity7 != null) {
                    // The title follows the vehicle's canTrunkClose flag: man_tail2 when true,
                    // man_tail when false.
                    val textResource10 = viewModel.localization.getTextResource(if (object29!!.canTrunkClose) (R.string.man_tail2) else (R.string.man_tail))
                    val localization11 = viewModel.localization
                    // This dialog adds the movingFastWarn message between title and buttons and
                    // sends command index 3.
                    mainActivity7.showConfirmDialog(
                        textResource10,
                        localization11.getTextResource(R.string.movingFastWarn),
                        localization11.getTextResource(R.string.movingFastWarn2),
                        localization11.getTextResource(R.string.switch_not),
                        CarCommandSender(viewModel, object29, 3)
                    )
                }
            }

            8 -> {
                val object30 = value as VehicleProfile?
                val mainActivity8 = fragment.mainActivity
                if (mainActivity8 != null) {
                    val textResource13 = viewModel.localization.getTextResource(R.string.middlePicClose)
                    val localization15 = viewModel.localization
                    // Command index 4, with chuchang_control as the dialog message.
                    mainActivity8.showConfirmDialog(
                        textResource13,
                        localization15.getTextResource(R.string.chuchang_control),
                        localization15.getTextResource(R.string.middlePicCloseBtn),
                        localization15.getTextResource(
                            R.string.switch_not
                        ),
                        CarCommandSender(viewModel, object30, 4)
                    )
                }
            }

            9 -> {
                val object31 = value as VehicleProfile?
                val mainActivity9 = fragment.mainActivity
                if (mainActivity9 != null) {
                    val textResource16 = viewModel.localization.getTextResource(R.string.other_op)
                    val localization19 = viewModel.localization
                    val textResource17 = localization19.getTextResource(R.string.query_status)
                    val textResource18 = localization19.getTextResource(R.string.switch_not)
                    // Command index 5 for the status query.
                    val dashboardClickListener4 = CarCommandSender(viewModel, object31, 5)
                    mainActivity9.showConfirmDialog(
                        textResource16,
                        null as String?,
                        textResource17,
                        textResource18,
                        dashboardClickListener4
                    )
                }
            }

            10 -> {
                val object32 = value as VehicleProfile?
                val mainActivity10 = fragment.mainActivity
                if (mainActivity10 != null) {
                    val textResource19 = viewModel.localization.getTextResource(R.string.earns)
                    val localization22 = viewModel.localization
                    // Command index 6, with earnsBtn as the message and earnsBtn2 as the confirm
                    // label.
                    mainActivity10.showConfirmDialog(
                        textResource19,
                        localization22.getTextResource(R.string.earnsBtn),
                        localization22.getTextResource(R.string.earnsBtn2),
                        localization22.getTextResource(R.string.switch_not),
                        CarCommandSender(viewModel, object32, 6)
                    )
                }
            }

            11 -> {
                val object33 = value as VehicleProfile?
                val mainActivity11 = fragment.mainActivity
                if (mainActivity11 != null) {
                    val textResource22 = viewModel.localization.getTextResource(R.string.man_tail3_1)
                    val localization26 = viewModel.localization
                    val textResource23 = localization26.getTextResource(R.string.man_tail3_2)
                    val textResource24 = localization26.getTextResource(R.string.switch_not)
                    // Command index 7; the dialog has no message text.
                    val dashboardClickListener5 = CarCommandSender(viewModel, object33, 7)
                    mainActivity11.showConfirmDialog(
                        textResource22,
                        null as String?,
                        textResource23,
                        textResource24,
                        dashboardClickListener5
                    )
                }
            }

            12 -> {
                // The Void cast only checks that the value is null or Void; navigation always
                // starts from the current selectedTabState value, with both other arguments set to
                // 0.
                value as Void?
                fragment.navController().o(
                    ToDashboardAction(
                        viewModel.selectedTabState.b,
                        0,
                        0
                    )
                )
            }

            13 -> {
                // A null identifier ends the handling before any activity lookup; the confirm
                // button goes to DashboardIntentLauncher with mode 0 and the string.
                val imei = value as String?
                if (imei == null) {
                    return
                }
                val dashboardFragment2 = fragment
                val mainActivity12 = dashboardFragment2.mainActivity
                if (mainActivity12 != null) {
                    val textResource25 = viewModel.localization.getTextResource(R.string.video)
                    val localization29 = viewModel.localization
                    val textResource26 = localization29.getTextResource(R.string.goToPlayBack)
                    val textResource27 = localization29.getTextResource(R.string.switch_not)
                    val dashboardIntentLauncher = DashboardIntentLauncher(dashboardFragment2, imei, 0)
                    mainActivity12.showConfirmDialog(
                        textResource25,
                        null as String?,
                        textResource26,
                        textResource27,
                        dashboardIntentLauncher
                    )
                }
            }

            14 -> {
                val string = value as String?
                if (string == null) {
                    return
                }
                val dashboardFragment3 = fragment
                val activity2 = dashboardFragment3.mainActivity
                if (activity2 != null) {
                    val textResource28 = viewModel.localization.getTextResource(R.string.eleriver)
                    val localization32 = viewModel.localization
                    val textResource29 = localization32.getTextResource(R.string.goToEleFence)
                    val textResource30 = localization32.getTextResource(R.string.switch_not)
                    // Same flow as mode 13, but DashboardIntentLauncher gets mode 1, with the
                    // eleriver title and the goToEleFence confirm label.
                    val dashboardIntentLauncher2 = DashboardIntentLauncher(dashboardFragment3, string, 1)
                    activity2.showConfirmDialog(
                        textResource28,
                        null as String?,
                        textResource29,
                        textResource30,
                        dashboardIntentLauncher2
                    )
                }
            }

            15 -> {
                // A null vehicle returns before any dialog work, so unlike mode 1 no flag or
                // overlay is touched here.
                val speedGear = value as VehicleProfile?
                if (speedGear == null) {
                    return
                }
                // Upload callback with mode 0, the transport-mode counterpart of the mode 1
                // callback used for privacy mode.
                val dashboardClickListener6 = DashboardUploadCallback(0, viewModel, speedGear)
                val dashboardFragment4 = fragment
                val mainActivity13 = dashboardFragment4.mainActivity
                if (mainActivity13 != null) {
                    val from2 = LayoutInflater.from(mainActivity13)
                    val inflate2 = W.p.j(
                        from2,
                        R.layout.transport_mode_prompt,
                        null,
                        false,
                        null
                    ) as SpinnerRowBinding
                    // The transport spinner holds only the first two privacy options, so a stored
                    // index must be 0 or 1 to match an entry.
                    val textResources2 = ArrayList<CharSequence?>()
                    textResources2.add(dashboardFragment4.viewModel.localization.getTextResource(R.string.set_model_op_1))
                    textResources2.add(dashboardFragment4.viewModel.localization.getTextResource(R.string.set_model_op_2))
                    val arrayAdapter2 =
                        ArrayAdapter<CharSequence?>(mainActivity13, R.layout.spinner_item_1, textResources2)
                    inflate2.spinner.adapter = arrayAdapter2
                    // Same read-once caching as the privacy dialog, using the
                    // "TransportModeSelection" key and the carPhotoCount field, with a default of
                    // 0.
                    val settingsProvider3 = dashboardFragment4.viewModel.settingsProvider
                    if (settingsProvider3.carPhotoCount == null) {
                        settingsProvider3.carPhotoCount = settingsProvider3.getPrefs().getInt("TransportModeSelection", 0)
                    }
                    val carPhotoCount = settingsProvider3.carPhotoCount
                    if (carPhotoCount != null) {
                        radioGroup = carPhotoCount.toInt()
                    }
                    inflate2.spinner.setSelection(radioGroup)
                    // The demo flag decides the whole layout: demo true shows a plain message with
                    // a clear button, and false shows the spinner under a title with an off
                    // button.
                    val demo = speedGear.demo
                    // One listener gets the binding, the upload callback and demo, and handles
                    // both the positive and the negative button.
                    val dashboardClickListener7 = TransportModeDialogListener(
                        dashboardFragment4,
                        inflate2,
                        dashboardClickListener6,
                        demo
                    )
                    val builder2 = AlertDialog.Builder(mainActivity13)
                    val textResource31: CharSequence
                    textResource31 = if (demo) {
                        dashboardFragment4.viewModel.localization.getTextResource(R.string.title_transport_mode)
                    } else {
                        dashboardFragment4.viewModel.localization.getTextResource(R.string.con_22_1)
                    }
                    // The spinner view is attached only when demo is false, the reverse of how the
                    // text is chosen above.
                    if (!demo) {
                        builder2.setTitle(textResource31)
                        builder2.setView(inflate2.e)
                    } else {
                        builder2.setMessage(textResource31)
                    }
                    builder2.setPositiveButton(
                        if (demo) {
                            dashboardFragment4.viewModel.localization.getTextResource(R.string.clear)
                        } else {
                            dashboardFragment4.viewModel.localization.getTextResource(R.string.off)
                        },
                        dashboardClickListener7
                    )
                    builder2.setNegativeButton(
                        dashboardFragment4.viewModel.localization.getTextResource(R.string.switch_not),
                        dashboardClickListener7
                    )
                    builder2.create().show()
                }
            }

            else -> {
                // The fallback branch covers every mode not listed above, including negatives and
                // values over 15, and always treats the value as a Void signal.
                value as Void?
                val mainActivity14 = fragment.mainActivity
                if (mainActivity14 != null) {
                    // Mode 0 of DashboardStateObserver receives the outcome of the Bluetooth
                    // request in both paths.
                    val dashboardStateObserver = DashboardStateObserver(viewModel, 0)
                    if (mainActivity14.hasBluetoothPermissions()) {
                        // The handler is stored before the activity starts, so the result for
                        // request code 10004 can be routed to it; the intent action is the
                        // standard BluetoothAdapter enable request.
                        mainActivity14.onOverlayResult = dashboardStateObserver
                        mainActivity14.startActivityForResult(
                            Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"),
                            10004
                        )
                    } else {
                        // Without Bluetooth permission no system prompt opens, and the observer is
                        // told false at once.
                        dashboardStateObserver.invoke(false)
                    }
                }
            }
        }
    }
}
