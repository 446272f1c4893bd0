/*
 * Launches the app under Robolectric and drives the main activity's shell directly. It unlocks and
 * opens the navigation drawer to check which menu items show, then opens a message dialog and two
 * confirm dialogs, shows a snackbar and passes a network error to the error handler. Each dialog
 * is found as the latest one Robolectric recorded. Texts are checked by searching the visible
 * texts under the window's decor view after a settle.
 */
package com.prirotor.app.start

import android.content.DialogInterface
import androidx.core.view.GravityCompat
import com.prirotor.app.R
import com.prirotor.app.app.MainActivity
import errors.ApiErrorException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.net.UnknownHostException

/** J2: the main shell: the drawer with its items, dialogs, snackbars and API errors. */
@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    /**
     * Runs after each test to stop Koin's global context, so the next test's launch does not find
     * one still running.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun drawerDialogsSnackbarsAndErrors() {
        val activity = AppHarness.launch().get() as MainActivity
        AppHarness.settle(500)

        // A new install is on the sign-in screen, which locks the drawer; the items are read unlocked.
        activity.binding.drawerLayout.setDrawerLockMode(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_UNLOCKED)
        // The drawer opens without animation, so it counts as open after a short settle.
        activity.binding.drawerLayout.openDrawer(GravityCompat.START, false)
        AppHarness.settle(500)
        assertTrue(activity.binding.drawerLayout.isDrawerOpen(GravityCompat.START))
        val menu = activity.binding.navView.menu
        listOf(R.id.cars, R.id.reservations, R.id.help, R.id.contact, R.id.about, R.id.portal, R.id.logout)
            .forEach { assertTrue(menu.findItem(it).isVisible) }
        // The logs entry must stay hidden while the seven items above show.
        assertEquals(false, menu.findItem(R.id.logs).isVisible)

        activity.showMessageDialog("Saved on the server")
        assertTrue((ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).isShowing)

        // This starts as null, so the true asserted below can only come from the confirm callback.
        var answer: Boolean? = null
        activity.showConfirmDialog("Really?", "Question", null, null) { answer = it }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHarness.settle(100)
        assertEquals(true, answer)
        // This is a second dialog, and answer still holds true from the first, so reading false
        // proves that the negative button reached this callback.
        activity.showConfirmDialog("Really?", "Question", null, null) { answer = it }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppHarness.settle(100)
        assertEquals(false, answer)

        activity.showSnackbar("Car locked", false, false)
        AppHarness.settle(300)
        assertTrue("Car locked" in AppHarness.visibleTexts(activity.window.decorView))

        // An UnknownHostException, as from a failed host lookup, must surface on screen as the
        // no-internet text.
        activity.handleError(UnknownHostException())
        AppHarness.settle(300)
        assertTrue(activity.getString(R.string.no_internet_connection) in AppHarness.visibleTexts(activity.window.decorView))
    }
}
