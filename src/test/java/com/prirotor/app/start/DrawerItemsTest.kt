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

/** J23: the drawer's web portal and logout; J27: a required update takes the forced-update path. */
@RunWith(RobolectricTestRunner::class)
class DrawerItemsTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun portalOpensInABrowserTab() {
        val activity = AppHarness.launch().get() as MainActivity
        AppHarness.settle(500)
        val menu = activity.binding.navView.menu
        activity.onNavigationItemSelected(menu.findItem(R.id.portal))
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
        assertTrue(activity.isFinishing)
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
