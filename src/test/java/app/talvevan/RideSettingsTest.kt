package app.talvevan

import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.auth.AppSettings
import app.login.AppFlow
import com.prirotor.app.R
import com.prirotor.app.start.AppHarness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn
import java.time.Duration
import java.util.Calendar
import java.util.Date

/** J12: the ride settings dialog, opened from the car sheet's "Allow start" of a signed-in app. */
@RunWith(RobolectricTestRunner::class)
class RideSettingsTest {
    private lateinit var backend: BackendStandIn
    private lateinit var app: AppFlow

    @Before
    fun signIn() {
        backend = BackendStandIn.start()
        // The user's car is the Octavia (car 1, as the cars list keeps a chosen car).
        GlobalContext.get().get<AppSettings>().setActiveCarId(1L)
        app = AppFlow(backend)
        app.signInToDashboard()
    }

    @After
    fun stopBackend() = backend.stop()

    /** Taps "Allow start" on the car sheet; returns the dialog once its form is filled. */
    private fun openDialog(): TalveVanDialogFragment {
        val label = app.activity.getString(R.string.sheet_allow_start)
        // The button is enabled once the car's live data is in (the dashboard's refresh, 30 s after
        // the cached data): the looper's clock goes on in half seconds here.
        val end = System.currentTimeMillis() + 20_000
        var button: View? = null
        while (button == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(10)
            // The sheet can show a car that is not loaded yet (no id): wait for the Octavia's plate.
            button = AppHarness.find(app.activity.window.decorView) { it is Button && it.text.toString() == label && it.isEnabled }
                ?.takeIf { AppHarness.find(app.activity.window.decorView) { it is TextView && it.isShown && it.text.toString() == "1AB 2345" } != null }
        }
        assertNotNull("the allow start button", button)
        button!!.performClick()
        return app.await("the ride settings") {
            app.activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<TalveVanDialogFragment>().firstOrNull { it.dialog?.isShowing == true }
                ?.takeIf { it.viewModel.endDateIndex.get() != null && !it.viewModel.isBusy.get() }
        }
    }

    private fun items(field: AutoCompleteTextView) = (0 until field.adapter.count).map { field.adapter.getItem(it).toString() }

    /** Picks an entry of a dropdown as a tap on it does (the popup list is not laid out here). */
    private fun choose(field: AutoCompleteTextView, position: Int) {
        field.setText(field.adapter.getItem(position).toString(), false)
        field.onItemClickListener.onItemClick(null, field, position, position.toLong())
    }

    @Test
    fun dialogShowsTheCarsRideSettingsAndSavesTheChoice() {
        var form = openDialog().binding.binding!!
        assertEquals("Jana Nováková", form.countryField.text.toString())
        assertEquals(listOf("Jana Nováková", "Petr Svoboda"), items(form.countryField))
        assertEquals(listOf(app.activity.getString(R.string.PleaseSelect), "5 - Sales", "6 - Service"), items(form.regionField))
        assertEquals("Business trip", form.nameEditText.text.toString())
        assertEquals("Sales", form.textField.hint.toString())
        // The saved code is the chosen entry of its field.
        assertEquals("5 - Sales", form.regionField.text.toString())

        choose(form.countryField, 1)
        choose(form.regionField, 2)
        form.nameEditText.setText("Customer visit")
        choose(form.cityField, 0)
        form.submitButton.performClick()
        val saved = app.await("the saved ride setting") {
            backend.obj("rideSettings").getAsJsonObject("1").takeIf { it["purpose"].asString == "Customer visit" }
        }
        assertEquals("u-1002", saved["idTabUserDriver"].asString)
        assertEquals(6L, saved["idGeneralColumn"].asLong)
        assertTrue(saved.has("validTo"))
        app.await("the dialog closed") { app.activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.none { it is TalveVanDialogFragment }.takeIf { it } }

        form = openDialog().binding.binding!!
        assertEquals("Petr Svoboda", form.countryField.text.toString())
        assertEquals("Customer visit", form.nameEditText.text.toString())
        assertEquals("Service", form.textField.hint.toString())
        assertEquals("6 - Service", form.regionField.text.toString())
    }

    @Test
    fun thisWeeksSettingLastsUntilTheComingSunday() {
        val form = openDialog().binding.binding!!
        choose(form.cityField, 2)
        assertEquals(app.activity.getString(R.string.trip_mime_eco_2_0_85), form.cityField.text.toString())
        form.submitButton.performClick()
        val validTo = app.await("the saved ride setting") {
            BackendStandIn.parseDate(backend.obj("rideSettings").getAsJsonObject("1")["validTo"]?.asString)
        }
        // The week ends on Sunday whichever day the locale starts it with (here en-US, Sunday first).
        val end = Calendar.getInstance().apply { time = validTo }
        assertEquals(Calendar.SUNDAY, end[Calendar.DAY_OF_WEEK])
        assertTrue(validTo.after(Date()))
        assertTrue(validTo.time - System.currentTimeMillis() < 7 * 24 * 3600_000L)
    }

    @Test
    fun savingWithoutACodeListEntryIsRefused() {
        val dialog = openDialog()
        val form = dialog.binding.binding!!
        choose(form.regionField, 0)
        form.nameEditText.setText("Quick trip")
        form.submitButton.performClick()
        // The stand-in's refusal, shown by the activity's error handling.
        app.await("the refusal") {
            AppHarness.find(app.activity.window.decorView) { it is TextView && it.id == com.google.android.material.R.id.snackbar_text && it.text.toString() == "Choose the Cost centre." }
        }
        assertEquals(true, dialog.dialog?.isShowing)
        assertEquals("Business trip", backend.obj("rideSettings").getAsJsonObject("1")["purpose"].asString)
    }
}
