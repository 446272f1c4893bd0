/*
 * Runs the update check against Play Core's FakeAppUpdateManager on a bare activity. It checks
 * whether the immediate update flow was started, once with an update offered and once without one.
 */
package app.start

import android.app.Activity
import android.os.Looper
import app.callbacks2.SuccessMarkerListener
import app.callbacks2.UpdateCheckLambda
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * J27: the update check that MainActivity.onResume registers (SuccessMarkerListener over
 * UpdateCheckLambda kind 2): an update the manager reports as required starts the immediate flow.
 */
@RunWith(RobolectricTestRunner::class)
class ForcedUpdateTest {
    private fun check(available: Boolean): FakeAppUpdateManager {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = FakeAppUpdateManager(activity)
        // Either an update offered as immediate or none at all; the fake answers appUpdateInfo
        // from this state.
        if (available) manager.setUpdateAvailable(2, AppUpdateType.IMMEDIATE) else manager.setUpdateNotAvailable()
        manager.appUpdateInfo.addOnSuccessListener(SuccessMarkerListener(UpdateCheckLambda(2, manager, activity), 1))
        // Idling the main looper lets the task's success listener, and so the check, run before
        // the manager is returned.
        shadowOf(Looper.getMainLooper()).idle()
        return manager
    }

    @Test
    fun requiredUpdateStartsTheImmediateFlow() {
        assertTrue(check(true).isImmediateFlowVisible)
    }

    @Test
    fun withoutAnUpdateNothingStarts() {
        assertFalse(check(false).isImmediateFlowVisible)
    }
}
