package cars

import android.content.pm.PackageInfo
import android.graphics.Color
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.auth.AppSettings
import app.auth.FavoriteCache
import app.login.AppFlow
import app.ui.cars.CarListAdapter2
import com.google.gson.JsonArray
import com.prirotor.app.R
import com.prirotor.app.start.AppHarness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn

/** J15 cars list through its screen: opened from the drawer of a signed-in app, a car chosen in its row's menu, favourites. */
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
        // Each row's name line (the car's nick) is drawn in a colour that reads on the white list.
        for (nick in backend.list("cars").map { it.asJsonObject["nick"].asString }) {
            val name = AppHarness.findText(app.activity.window.decorView, nick) as TextView
            assertTrue("$nick readable", name.isShown && ColorUtils.calculateContrast(name.currentTextColor, Color.WHITE) >= 3.0)
        }

        AppHarness.tapTarget(AppHarness.findText(app.activity.window.decorView, "1AB 2345")!!).performClick()
        val menu = app.await("the car's menu") { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing } }
        menu.contentView.measure(0, 0); menu.contentView.layout(0, 0, 1080, 2000)
        val setActive = app.await("'set as active' in the menu") { AppHarness.findText(menu.contentView, app.activity.getString(R.string.action_set_as_active)) }
        AppHarness.tapTarget(setActive).performClick()

        app.await("the dashboard again") { app.destination?.takeIf { it == R.id.dashboardFragment } }
        assertEquals(1L, GlobalContext.get().get<AppSettings>().getActiveCarId())
        app.await("the chosen car on the dashboard") { texts().takeIf { "1AB 2345" in it && "2EL 7788" !in it } }
    }

    /** The plates of the list's rows, top to bottom (a row shows its name, then its plate). */
    private fun AppFlow.plates(): List<String> {
        val list = AppHarness.find(activity.window.decorView) { it is RecyclerView && it.adapter is CarListAdapter2 } as RecyclerView
        return list.children.sortedBy { it.top }.map { AppHarness.visibleTexts(it).last() }.toList()
    }

    /** Drawer -> cars; waits for [rows] rows. */
    private fun AppFlow.openCars(rows: Int): List<String> {
        activity.onNavigationItemSelected(activity.binding.navView.menu.findItem(R.id.cars))
        return await("$rows rows") { plates().takeIf { it.size == rows } }
    }

    /** Taps the row of [plate] and, in its menu, the entry [entry] (waits for the menu to offer it). */
    private fun AppFlow.tapInMenu(plate: String, entry: Int) {
        AppHarness.tapTarget(AppHarness.findText(activity.window.decorView, plate)!!).performClick()
        val menu = await("the car's menu") { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing } }
        menu.contentView.measure(0, 0); menu.contentView.layout(0, 0, 1080, 2000)
        AppHarness.tapTarget(await("'${activity.getString(entry)}' in $plate's menu") { AppHarness.findText(menu.contentView, activity.getString(entry)) }).performClick()
    }

    @Test
    fun favouritesMoveUpAndSwapTheirMenuEntryInPlaceAndSurviveANewStart() {
        // A third car, so that a favourite has a plain car to move above.
        backend.list("cars").add(backend.car("1").deepCopy().apply {
            addProperty("id", 3); addProperty("registrationId", "3AA 0003"); addProperty("nick", "Aygo"); add("menuLink", JsonArray())
        })
        val app = AppFlow(backend)
        app.signInToDashboard()
        // The active car first, then favourites, then the others by name.
        assertEquals(listOf("3AA 0003", "2EL 7788", "1AB 2345"), app.openCars(3))
        app.tapInMenu("1AB 2345", R.string.action_add_to_favorites)
        app.await("the favourite above the plain car") { app.plates().takeIf { it == listOf("3AA 0003", "1AB 2345", "2EL 7788") } }
        app.tapInMenu("1AB 2345", R.string.action_remove_from_favorites)
        app.await("the plain car back in its place") { app.plates().takeIf { it == listOf("3AA 0003", "2EL 7788", "1AB 2345") } }
        app.tapInMenu("2EL 7788", R.string.action_add_to_favorites)
        app.tapInMenu("1AB 2345", R.string.action_add_to_favorites)
        app.settle()

        // A new start reads the favourites from the Favorite table (a new process starts with none in memory).
        GlobalContext.get().get<FavoriteCache>().entries = null
        app.controller.pause().stop().destroy()
        val next = AppFlow(backend)
        next.await("the dashboard after a restart") { next.destination?.takeIf { it == R.id.dashboardFragment } }
        assertEquals(listOf("3AA 0003", "2EL 7788", "1AB 2345"), next.openCars(3))
        next.tapInMenu("2EL 7788", R.string.action_remove_from_favorites)
        next.await("the other favourite above it") { next.plates().takeIf { it == listOf("3AA 0003", "1AB 2345", "2EL 7788") } }
    }

    @Test
    fun theBackendInMaintenanceOnTheCarsScreenSaysNotAvailable() {
        val app = AppFlow(backend)
        app.signInToDashboard()
        app.settle()
        backend.state.addProperty("maintenance", true)
        val notAvailable = app.activity.getString(R.string.not_available)
        app.activity.onNavigationItemSelected(app.activity.binding.navView.menu.findItem(R.id.cars))
        app.await("'$notAvailable' on the cars screen") { AppHarness.findText(app.activity.window.decorView, notAvailable)?.takeIf { it.isShown && app.destination == R.id.carsListFragment } }
    }
}
