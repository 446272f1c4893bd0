/*
 * Drives the signed-in app from its navigation drawer to the help and contact screens under
 * Robolectric, then checks what those screens show and which intents their rows start. Each test
 * gets a fresh BackendStandIn and an AppFlow signed in to the dashboard. The helpers walk the
 * window's view tree: texts gathers every TextView's text depth first, and row returns the first
 * TextView whose text matches a string exactly. A click goes to the row itself or its nearest
 * ancestor with a click listener, and each started activity is read back from the activity's
 * shadow.
 */
package app.help

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import app.login.AppFlow
import com.google.android.material.navigation.NavigationView
import com.prirotor.app.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn

/** J20 help and J21 contact, opened from the drawer of a signed-in app. */
@RunWith(RobolectricTestRunner::class)
class HelpTest {
    private lateinit var backend: BackendStandIn
    private lateinit var app: AppFlow

    /**
     * Runs before each test, so every test starts on the dashboard with its own backend;
     * stopBackend ends that backend after each test.
     */
    @Before
    fun signIn() {
        backend = BackendStandIn.start()
        app = AppFlow(backend)
        app.signInToDashboard()
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Selects the item through the activity's listener directly, without opening the drawer.
     * takeIf turns any other destination into null, so await keeps waiting until the expected
     * screen is current.
     */
    private fun openFromDrawer(item: Int, destination: Int) {
        val menu = app.activity.findViewById<NavigationView>(R.id.nav_view).menu
        app.activity.onNavigationItemSelected(menu.findItem(item))
        app.await("the screen") { app.destination?.takeIf { it == destination } }
    }

    /**
     * A depth-first walk in which views that are neither TextView nor ViewGroup add nothing, so an
     * empty layout gives an empty list.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns null when no TextView's text matches exactly, which lets callers that wrap it in
     * await retry until the row appears; the search starts at the decor view and so covers the
     * whole window.
     */
    private fun row(text: String): View? {
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(app.activity.window.decorView)
    }

    @Test
    fun helpListsTheManualsDialsTheHotlineAndRatesTheApp() {
        openFromDrawer(R.id.help, R.id.helpFragment)
        // The first entry of the backend's manualLinks list supplies both the row text to look for
        // and the link the view intent must carry.
        val manual = backend.list("manualLinks")[0].asJsonObject
        val manualRow = app.await("the manual links") { row(manual["name"].asString) }
        // The rows are drawn readable on the light screen (their text is not the screen's white).
        assertTrue(ColorUtils.calculateContrast(manualRow.let { (it as TextView).currentTextColor }, Color.WHITE) >= 4.5)
        // The TextView may not take clicks itself, so the sequence climbs through its parents
        // until one has a listener; first throws if none does.
        generateSequence(manualRow) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val opened = app.await("the manual") { shadowOf(app.activity).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(manual["link"].asString, opened.dataString)

        // The expected data is built from this same string, so the dial intent must carry exactly
        // the number the screen shows.
        val hotline = app.activity.getString(R.string.dialog_hotline)
        generateSequence(row(hotline)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val dial = app.await("the dialer") { shadowOf(app.activity).nextStartedActivity }
        assertEquals("tel://$hotline", dial.dataString)
        val email = app.activity.getString(R.string.dialog_email)
        generateSequence(row(email)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        assertEquals("mailto:$email", app.await("the e-mail app") { shadowOf(app.activity).nextStartedActivity }.dataString)

        // The second contact row names the company web and opens it.
        generateSequence(row(app.activity.getString(R.string.help_web))) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val web = app.await("the company web") { shadowOf(app.activity).nextStartedActivity }
        assertEquals("https://www.company.example", web.dataString)

        // Rate the app: no Play Store here, so the review flow fails and the store page opens.
        app.activity.findViewById<View>(R.id.help_rate_button).performClick()
        val store = app.await("the store page") { shadowOf(app.activity).nextStartedActivity }
        assertEquals("https://play.google.com/store/apps/details?id=${app.activity.packageName}", store.dataString)
    }

    @Test
    fun manualsThatCanNotBeLoadedShowTheErrorMessage() {
        // The maintenance flag is set in the backend's state before the help screen opens; in that
        // case the test expects the not-available text rather than manual rows.
        backend.state.addProperty("maintenance", true)
        openFromDrawer(R.id.help, R.id.helpFragment)
        // isShown needs the view and all its ancestors to be visible, so a text that is present
        // but hidden does not end the wait.
        app.await("the error message") { row(app.activity.getString(R.string.not_available))?.takeIf { it.isShown } }
    }

    @Test
    fun contactScreenShowsTheContacts() {
        openFromDrawer(R.id.contact, R.id.contactFragment)
        // A substring match is enough, since the address may sit inside a longer text.
        assertEquals(true, texts(app.activity.window.decorView).any { it.contains(app.activity.getString(R.string.dialog_email)) })
    }
}
