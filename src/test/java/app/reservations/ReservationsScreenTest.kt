package app.reservations

import android.content.pm.PackageInfo
import android.view.MotionEvent
import android.view.View
import app.auth.AppSettings
import app.login.AppFlow
import com.prirotor.app.R
import com.prirotor.app.start.AppHarness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn

/** J16 reservations through their screen: opened from the drawer of a signed-in app, one picked. */
@RunWith(RobolectricTestRunner::class)
class ReservationsScreenTest {
    private val backend = BackendStandIn.start()

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun reservationsShowTheUsersReservationAndPickingOneMakesItsCarActive() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.huawei.hwid" })
        val app = AppFlow(backend)
        app.signInToDashboard()
        val texts = { AppHarness.visibleTexts(app.activity.window.decorView) }
        // The dashboard's plate is awaited first, so the drawer is opened on a loaded screen.
        app.await("the dashboard's car") { texts().takeIf { "2EL 7788" in it } }

        app.activity.onNavigationItemSelected(app.activity.binding.navView.menu.findItem(R.id.reservations))
        app.await("the reservations screen") { app.destination?.takeIf { it == R.id.reservationsFragment } }
        val cars = backend.list("reservations").map { it.asJsonObject["carRegistrationNumber"].asString }
        app.await("the stand-in's reservations") { texts().takeIf { t -> cars.all { car -> t.any { it.endsWith(car) } } } }

        // The 2EL 7788 reservation's link button shows its word; a finger on the word reaches the button under it.
        val decor = app.activity.window.decorView
        // Two parents up from the row's title is the row itself, so the link word found belongs to
        // that reservation.
        val word = AppHarness.findText(AppHarness.findText(decor, "ID.3 - 2EL 7788")!!.parent.parent as View, app.activity.getString(R.string.reservation_link))!!
        val at = IntArray(2).also { word.getLocationInWindow(it) }
        // Draining the queue means the next started activity read is the one the tap opens.
        generateSequence { shadowOf(app.activity).nextStartedActivity }.count() // drops the activities the app started before
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, at[0] + word.width / 2f, at[1] + word.height / 2f, 0)) }
        val link = app.await("the reservation's link opened") { shadowOf(app.activity).nextStartedActivity }
        assertEquals(backend.list("reservations")[0].asJsonObject["link"].asString, link.dataString)

        // The reservation of the other car (the dashboard shows 2EL 7788): its row is tapped.
        val row = AppHarness.findText(app.activity.window.decorView, "Octavia - 1AB 2345")!!
        // Climbs from the text to the nearest ancestor with a click listener, which is the row
        // itself.
        generateSequence(row) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        app.await("the dashboard again") { app.destination?.takeIf { it == R.id.dashboardFragment } }
        // The picked reservation's car, id 1, is stored as the active car.
        assertEquals(1L, GlobalContext.get().get<AppSettings>().getActiveCarId())
        app.await("the reserved car on the dashboard") { texts().takeIf { "1AB 2345" in it && "2EL 7788" !in it } }
    }
}
