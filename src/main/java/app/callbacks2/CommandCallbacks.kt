/*
 * Routes two-argument callbacks to one of five private lambdas, passing the callback's own two
 * arguments plus the two values captured at construction. The lambdas finish remote-command
 * screens with a toast or a confirm dialog, pass BLE pending-command results on, report command
 * results to a sender and drop the callback from its list, and launch map or share intents from
 * the dashboard. Captured values arrive as Any? and are cast inside each lambda, so a and b must
 * match what the chosen kind expects or the cast throws.
 */
package app.callbacks2

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import app.auth.CommandResult
import app.auth.CommandSender
import ble.command.PendingCommand
import app.bluetooth.ConnectionState
import app.car.db.VehicleProfile
import app.format.letBoth
import app.logging.AppLogger
import app.commands.CarCommand
import com.prirotor.app.R
import com.prirotor.app.app.RemoteCommandsActivity
import com.prirotor.app.screen.dashboard.DashboardFragment
import java.util.Locale

/**
 * A result that is neither SUCCESS nor FAILURE, e.g. null, is only logged and the activity stays
 * open.
 */
private val commandCallbacks: (Any?, Throwable?, Any?, Any?) -> Unit = { result, e, command, activity ->
    AppLogger.logger.log("Command $command result is in: $result, e: $e")

    if (result == CommandResult.SUCCESS) {
        if (command == CarCommand.BLINK) {
            (activity as RemoteCommandsActivity).showToast(R.string.blink_command_exec_success)
        } else {
            (activity as RemoteCommandsActivity).showToast(R.string.remote_command_exec_success)
        }
        // Stays true unless a successful unlock needs confirmation first; then finishing moves
        // into the dialog's button handler.
        var finishNow = true
        if (command == CarCommand.UNLOCK) {
            val needsInspection = activity.userIdLazy.value.getActiveCarNeedsInspection()

            // The flag may be null; only an explicit true skips the keyless check, and the
            // activity then finishes at once.
            if (needsInspection != true) {
                val keylessAllowed = activity.userIdLazy.value.getActiveCarKeylessAllowed()
                // Lazy so the BLE state is read only when keyless is allowed, because the || below
                // short-circuits on keylessAllowed != true.
                val isCarConnected by lazy {
                    activity.carConnectionLazy.value.bleManager.connectionState.get() == ConnectionState.CONNECTED
                }
                // Example: keyless allowed but BLE not CONNECTED shows the dialog; keyless allowed
                // and connected finishes right away.
                if (keylessAllowed != true || !isCarConnected) {
                    activity.showConfirmDialog(
                        activity.getStringProvider().getTextResource(R.string.unlock_success_body_1),
                        activity.getStringProvider().getTextResource(R.string.unlock_success_body_2),
                        activity.getStringProvider().getTextResource(R.string.ok)
                    ) { _, _ ->
                        activity.finish()
                    }
                    finishNow = false
                }
            }
        }
        if (finishNow) activity.finish()
    } else if (result == CommandResult.FAILURE) {
        (activity as RemoteCommandsActivity).showToast(R.string.remote_command_exec_failed)
        activity.finish()
    }
}

/**
 * Hands the outcome to the pending command's own callback when one is set, then runs b as a
 * no-argument completion action.
 */
private val executePendingCommandCallback: (Boolean, Throwable?, Any?, Any?) -> Unit = { success, e, pendingCommand, activity ->
    AppLogger.logger.log("executePendingCommand result is in: success: $success, e: $e")
    val callback = (pendingCommand as PendingCommand).resultCallback
    callback?.invoke(success, e)
    (activity as () -> Unit).invoke()
}

/**
 * Maps the boolean to SUCCESS or FAILURE for the stored callback, then removes that same callback
 * from the sender's list so the sender no longer holds it.
 */
private val completeCallback: (Boolean, Throwable?, Any?, Any?) -> Unit = { success, e, callback, user ->
    (callback as ((CommandResult, Throwable?) -> Unit)?)?.invoke(if (success) CommandResult.SUCCESS else CommandResult.FAILURE, e)
    (user as CommandSender).callbacks.remove(callback)
}

/**
 * Uses lat,lng as both centre and query, formatted with Locale.US so the decimal separator is a
 * dot, e.g. 52.5,13.4 gives geo:52.500000,13.400000?q=52.500000,13.400000.
 */
private val openMapCallback: (Double, Double, Any?, Any?) -> Unit = { lat, lng, resolveInfo, fragment ->
    val uri = Uri.parse(
        String.format(
            Locale.US,
            "geo:%f,%f?q=%f,%f", lat, lng, lat, lng
        )
    )

        try {
            val intent =  android.content.Intent(Intent.ACTION_VIEW, uri)
            // With no resolved app the user picks one from a chooser; with one, the intent is
            // pinned to that app's package.
            val info = resolveInfo as ResolveInfo?
            if (info == null) {
                (fragment as DashboardFragment).context?.startActivity(
                    Intent.createChooser(
                        intent,
                        fragment.viewModel.localization.getTextResource(R.string.vehicle_not_allowed_to_get_location)
                    )
                )
            } else {
                intent.setPackage(info.activityInfo.packageName)
                (fragment as DashboardFragment).context?.startActivity(intent)
            }
        } catch (e: Exception) {
            // Failures from starting the activity, such as no matching handler, are logged and not
            // rethrown.
            AppLogger.logger.error(e, "Failed to open map")
        }
}

/**
 * Here a is the dashboard fragment and b the vehicle profile, the reverse of the map callback's
 * order.
 */
private val shareLocationCallback: (Double, Double, Any?, Any?) -> Unit = { lat, lng, fragment, carProfile ->
    try {
        val car = (fragment as DashboardFragment).viewModel.realtimeDataProvider.getOrCreateState((carProfile as VehicleProfile).vehicleId)

        val subject = fragment.viewModel.localization.getFormattedString(
            R.string.share_location_subject,
            carProfile.name ?: ""
        )
        // Prefers the address from the live vehicle state; otherwise formats the profile's stored
        // location through the view model's address provider.
        val address = car.location?.address() ?: run {
            val contextHolder = fragment.viewModel.addressProvider
            val location = carProfile.location
            letBoth(location?.latitude, location?.longitude) { lat, lng ->
                contextHolder.formatAddress(lat, lng)
            }
        }
        try {
            // Address line, then a map link from the callback's lat,lng; trim drops the leading
            // line break when the address is empty.
            val message = StringBuilder()
                .append(address ?: "")
                .append(System.lineSeparator())
                .append("https://www.google.com/maps/place/$lat,$lng")
                .trim()

            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, subject)
                putExtra(Intent.EXTRA_TEXT, message)
            }

            fragment.context?.startActivity(
                Intent.createChooser(
                    intent,
                    fragment.viewModel.localization.getTextResource(R.string.phrase_share_with)
                )
            )
        } catch (e: Exception) {
            AppLogger.logger.error(e, "Failed to share location")
        }
    } catch (e: Exception) {
        // Catches failures earlier on, while reading vehicle state or building the subject and
        // address.
        AppLogger.logger.error(e, "Failed to share location")
    }
}

/**
 * The lambdas above by kind: 0 a remote command's result for RemoteCommandsActivity, 1 a written
 * pending BLE command, 2 a command's result for its caller, 3 open a map app, 4 share the location.
 */
class CommandCallbacks(private val kind: Int, private val a: Any?, private val b: Any?) : (Any?, Any?) -> Unit {
    /**
     * Any kind other than 0 to 3 falls through to location sharing; p1 and p2 must have the types
     * the chosen lambda casts them to.
     */
    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> commandCallbacks(p1, p2 as Throwable?, a, b)
            1 -> executePendingCommandCallback(p1 as Boolean, p2 as Throwable?, a, b)
            2 -> completeCallback(p1 as Boolean, p2 as Throwable?, a, b)
            3 -> openMapCallback(p1 as Double, p2 as Double, a, b)
            else -> shareLocationCallback(p1 as Double, p2 as Double, a, b)
        }
    }
}
