/*
 * Handles three kinds of MainActivity callback. Activity results go to a one-shot listener stored
 * on the activity. Window insets are saved in the event bus holder and handed to queued listeners.
 * Location request failures open a resolution dialog or the location settings screen. Each
 * one-shot listener is cleared after it runs, so a new one must be set before the next launch.
 */
package app.callbacks2

import android.content.Intent
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.auth.InsetsHolder
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.OnFailureListener
import com.prirotor.app.app.MainActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.logging.AppLogger

class ActivityCallbacks(
    private val activity: MainActivity,
    private val mode: Int
) : OnFailureListener, OnApplyWindowInsetsListener, ActivityResultCallback<ActivityResult> {

    /**
     * Mode 2 reports to appUpdateListener and any other mode reports to onBackCallback; resultCode
     * -1 is Activity.RESULT_OK, so the Boolean is true only on success.
     */
    override fun onActivityResult(value: ActivityResult) {
        val activity = this.activity
        when (mode) {
            2 -> {
                val result = value
                val callback = activity.appUpdateListener
                if (callback != null) {
                    callback(result.resultCode == -1)
                }

                activity.appUpdateListener = null
            }
            3 -> {
                val result = value
                val callback = activity.onBackCallback
                if (callback != null) {
                    callback(result.resultCode == -1, result.data?.data)
                }

                activity.onBackCallback = null
            }
            else -> {
                val result = value
                val callback = activity.onBackCallback
                if (callback != null) {
                    callback(result.resultCode == -1, result.data?.data)
                }

                activity.onBackCallback = null
            }
        }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Assumes eventBus holds an InsetsHolder, since the cast fails otherwise; the latest
        // insets are stored so later readers can see them.
        val value = activity.eventBus.value as InsetsHolder
        value.insets = insets

        val list = value.listeners
        // Walking from the end lets removeAt run without shifting entries not yet visited; each
        // listener fires once, null entries are simply dropped, and the list ends empty.
        for (i in list.size - 1 downTo 0) {
            list[i]?.invoke(insets)
            list.removeAt(i)
        }

        return insets
    }

    override fun onFailure(exception: Exception) {
        val activity = this.activity
        // Only a ResolvableApiException can show the system resolution dialog. Any other failure
        // is logged and opens the location settings screen.
        if (!(exception is ResolvableApiException)) {
            AppLogger.logger.error(exception, "Failed to resolve location availability automatically, falling back to settings screen")
            activity.startActivityForResult(Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 10005)
            return
        }

        try {
            exception.startResolutionForResult(activity, 10005)
        } catch (exception2: Exception) {
            AppLogger.logger.error(exception2, "Failed to request location, falling back to settings screen")
            activity.startActivityForResult(Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 10005)
        }
    }
}
