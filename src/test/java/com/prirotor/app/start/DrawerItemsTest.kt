package com.prirotor.app.start

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import com.prirotor.app.R
import com.prirotor.app.app.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J23: the drawer's web portal, its screens' titles and logout; J27: a required update takes the forced-update path. */
@RunWith(RobolectricTestRunner::class)
class DrawerItemsTest {
    /**
     * Koin's global context outlives the test, so stopping it lets the next test's app start its
     * own.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun portalOpensInABrowserTab() {
        val activity = AppHarness.launch().get() as MainActivity
        // Half a second lets the launch work settle before the drawer is used.
        AppHarness.settle(500)
        val menu = activity.binding.navView.menu
        activity.onNavigationItemSelected(menu.findItem(R.id.portal))
        // nextStartedActivity returns the earliest intent the activity started that has not been
        // read yet.
        assertEquals(Uri.parse("https://portal.vendor.example/dashboard/"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun leavingTheForcedUpdateClosesTheApp() {
        val activity = AppHarness.launch().get() as MainActivity
        // The update flow's result (request 10003) other than OK: the store page opens, the app closes.
        MainActivity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, android.content.Intent::class.java)
            .apply { isAccessible = true }.invoke(activity, 10003, Activity.RESULT_CANCELED, null)
        assertEquals(
            Uri.parse("https://play.google.com/store/apps/details?id=com.prirotor.app"),
            shadowOf(activity).nextStartedActivity.data
        )
        // isFinishing shows the activity called finish.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun eachScreenShowsItsTitleInItsToolbar() {
        val backend = standin.BackendStandIn.start()
        try {
            val app = app.login.AppFlow(backend)
            // The title of the first shown Toolbar, or null while none is shown.
            fun title() = (AppHarness.find(app.activity.window.decorView) { it is androidx.appcompat.widget.Toolbar && it.isShown } as? androidx.appcompat.widget.Toolbar)?.title?.toString()
            // The sign-in stops at the PUK screen, unlike signInToDashboard.
            app.signInToPuk()
            assertEquals(app.activity.getString(R.string.puk_title), app.await("the PUK screen's title") { title() })
            app.await("the PUK SMS") { backend.obj("device").has("pukSent").takeIf { it } }
            // No button is pressed: the dashboard follows from the typed code alone.
            app.activity.findViewById<android.widget.EditText>(R.id.puk_input).setText(backend.state["puk"].asString)
            app.await("the dashboard") { app.destination?.takeIf { it == R.id.dashboardFragment } }
            val menu = app.activity.binding.navView.menu
            for ((item, name) in listOf(R.id.cars to R.string.menu_cars, R.id.reservations to R.string.menu_reservations,
                    R.id.help to R.string.help_title, R.id.contact to R.string.contact_title, R.id.about to R.string.about_title)) {
                app.activity.onNavigationItemSelected(menu.findItem(item))
                val expected = app.activity.getString(name)
                // The wait's message carries the title shown, so a failure shows what appeared
                // instead.
                app.await("the title $expected (shown: ${title()})") { title()?.takeIf { it == expected } }
            }
        } finally {
            backend.stop()
        }
    }

    @Test
    fun logoutConfirmedReturnsToSignInWithLocalDataCleared() {
        val backend = standin.BackendStandIn.start()
        try {
            val app = app.login.AppFlow(backend)
            app.signInToDashboard()
            val koin = org.koin.core.context.GlobalContext.get()
            val database = koin.get<com.prirotor.app.repository.AppDatabase>()
            // Room refuses the main thread: the stored cars are read on another one.
            fun storedCars() = java.util.concurrent.Executors.newSingleThreadExecutor().submit<Int> { database.getCarDao().getAll().size }.get()
            // Waiting until cars are stored means the later zero count shows a clearing, not data
            // that never arrived.
            app.await("the cars stored") { storedCars().takeIf { it > 0 } }

            app.activity.onNavigationItemSelected(app.activity.binding.navView.menu.findItem(R.id.logout))
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            app.await("the sign-in screen") { app.destination?.takeIf { it == R.id.loginFragment } }
            app.await("the local data cleared") { storedCars().takeIf { it == 0 } }
            assertEquals(null, koin.get<app.auth.AuthorizationProvider>().currentAuthorization)
            assertTrue(backend.state.getAsJsonObject("refreshTokens").entrySet().all { it.value.asJsonObject.has("revoked") })
        } finally {
            backend.stop()
        }
    }
}
