package cars

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.SwitchCompat
import app.auth.AppSettings
import app.carinfo.ToTripsAction
import app.carsettings.CarSettingsViewModel
import app.commands.RequestKey
import app.login.AppFlow
import com.prirotor.app.R
import com.prirotor.app.screen.carSettings.CarSettingsFragment
import com.prirotor.app.start.AppHarness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn

/** J15 car settings: car 1's settings screen (the dashboard's push subscription entry) in a signed-in app. */
@RunWith(RobolectricTestRunner::class)
class CarSettingsTest {
    private lateinit var backend: BackendStandIn
    private lateinit var app: AppFlow
    private lateinit var viewModel: CarSettingsViewModel

    @Before
    fun openCarSettings() {
        backend = BackendStandIn.start()
        app = AppFlow(backend)
        app.signInToDashboard()
        // ToTripsAction(1) is the action that leads to this screen for car 1.
        app.activity.navController.navigate(ToTripsAction(1))
        val fragment = app.await("the car settings") {
            app.activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment as? CarSettingsFragment
        }
        viewModel = fragment.viewModel
        // The screen subscribes to the car's live values and gets its properties back.
        app.await("the car's properties") { viewModel.carProperties.get() }
        assertTrue(backend.perCar("carProperties", "1").asJsonObject.has("subscription"))
    }

    @After
    fun stopBackend() = backend.stop()

    private fun commands() = backend.list("commands").map { it.asJsonObject }

    @Test
    fun serviceModeSwitchOnTheScreenSendsTheRestartCommand() {
        val title = app.activity.getString(R.string.RestartingService)
        val switch = app.await("the service-mode row") {
            // The first switch in the view tree is the service-mode row. It counts once it is
            // shown and enabled and its title is on screen.
            switches(app.activity.window.decorView).firstOrNull()?.takeIf { it.isShown && it.isEnabled && texts().contains(title) }
        }
        switch.performClick()
        assertTrue(viewModel.serviceMode.get())
        val sent = app.await("the command") { commands().lastOrNull() }
        assertEquals("1", sent["idCar"].asString)
        // The command type is SET_BOX_MODE's code, and the value 1 goes with the switch turned on.
        assertEquals(RequestKey.SET_BOX_MODE.code.toString(), sent["idCommandType"].asString)
        assertEquals(1L, sent["value"].asLong)
        app.await("the confirmation") { texts().takeIf { it.contains(app.activity.getString(R.string.tap_long_to_settings)) } }
    }

    @Test
    fun refusedCommandPutsTheSwitchBack() {
        // Every command post now fails with a 409 refusal, so none is recorded.
        backend.route("POST", "api/v2.1/command") { throw BackendStandIn.Refused(409, "CommandRefused", "The box is busy") }
        // The switch is set through the view model; the refusal must turn it back off.
        viewModel.serviceMode.set(true)
        app.await("the switch back") { viewModel.serviceMode.get().takeIf { !it } }
        assertTrue(commands().isEmpty())
    }

    @Test
    fun backgroundBleSwitchOnTheScreenIsKeptAndScanningRestarts() {
        val settings = GlobalContext.get().get<AppSettings>()
        val title = app.activity.getString(R.string.ChangeInterval)
        // The second switch row, under the service-mode row, is background Bluetooth (on, as kept).
        val switch = app.await("the background-Bluetooth row") {
            // Exactly two switches must be present, and the second is the background row.
            switches(app.activity.window.decorView).takeIf { it.size == 2 && texts().contains(title) }?.last()?.takeIf { it.isShown && it.isEnabled }
        }
        assertTrue(switch.isChecked)
        val services = shadowOf(RuntimeEnvironment.getApplication())
        // Drains the services started earlier, so the next reads come from the click.
        while (services.nextStartedService != null) Unit
        switch.performClick()
        assertFalse(settings.isBackgroundEnabled())
        // The setting is kept both through AppSettings and in its preferences under
        // BackgroundEnabled.
        assertFalse(settings.getPrefs().getBoolean("BackgroundEnabled", true))
        // The first service started carries Stop and the next one carries Foreground: scanning is
        // stopped and started again.
        assertTrue(services.nextStartedService.getBooleanExtra("Stop", false))
        assertTrue(services.nextStartedService.getBooleanExtra("Foreground", false))
    }

    @Test
    fun toolbarsBackArrowLeadsBackToTheDashboard() {
        val toolbar = app.activity.findViewById<Toolbar>(R.id.car_settings_toolbar)
        app.await("the back arrow") { toolbar.navigationIcon?.takeIf { toolbar.isShown } }
        // The back arrow is the toolbar's ImageButton that shows its navigation icon.
        AppHarness.tapTarget(AppHarness.find(toolbar) { it is ImageButton && it.drawable === toolbar.navigationIcon }!!).performClick()
        app.await("the dashboard") { app.destination?.takeIf { it == R.id.dashboardFragment } }
    }

    /**
     * Depth first in child order, so the list follows the view tree's order.
     */
    private fun switches(view: View): List<SwitchCompat> = when (view) {
        is SwitchCompat -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { switches(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(): List<String> = com.prirotor.app.start.AppHarness.visibleTexts(app.activity.window.decorView)
}
