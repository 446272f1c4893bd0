package cars

import android.content.pm.PackageInfo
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

/** J15 cars list through its screen: opened from the drawer of a signed-in app, a car chosen in its row's menu. */
@RunWith(RobolectricTestRunner::class)
class CarsListScreenTest {
    private val backend = BackendStandIn.start()

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun listShowsTheStandInsCarsAndTheChosenOneBecomesTheDashboardsCar() {
        // A phone with Huawei's mobile services: the dashboard's map (the Huawei stand-in) is ready and its car's data loads.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.huawei.hwid" })
        val app = AppFlow(backend)
        app.signInToDashboard()
        val texts = { AppHarness.visibleTexts(app.activity.window.decorView) }
        app.await("the dashboard's car") { texts().takeIf { "2EL 7788" in it } }

        app.activity.onNavigationItemSelected(app.activity.binding.navView.menu.findItem(R.id.cars))
        val cars = backend.list("cars").map { it.asJsonObject["registrationId"].asString }
        app.await("the stand-in's cars in the list") { texts().takeIf { it.containsAll(cars) } }

        AppHarness.tapTarget(AppHarness.findText(app.activity.window.decorView, "1AB 2345")!!).performClick()
        val menu = app.await("the car's menu") { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing } }
        menu.contentView.measure(0, 0); menu.contentView.layout(0, 0, 1080, 2000)
        val setActive = app.await("'set as active' in the menu") { AppHarness.findText(menu.contentView, app.activity.getString(R.string.action_set_as_active)) }
        AppHarness.tapTarget(setActive).performClick()

        app.await("the dashboard again") { app.destination?.takeIf { it == R.id.dashboardFragment } }
        assertEquals(1L, GlobalContext.get().get<AppSettings>().getActiveCarId())
        app.await("the chosen car on the dashboard") { texts().takeIf { "1AB 2345" in it && "2EL 7788" !in it } }
    }
}
