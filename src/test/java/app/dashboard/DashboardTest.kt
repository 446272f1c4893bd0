package app.dashboard

import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.EditText
import app.login.AppFlow
import com.google.gson.JsonObject
import com.prirotor.app.R
import com.prirotor.app.screen.dashboard.DashboardFragment
import com.prirotor.app.start.AppHarness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn
import java.time.Duration

/** The dashboard after a new user's sign-in (J7 status, J9 log book, J10 modes, J11 navigate/share, J28 permissions). */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private lateinit var backend: BackendStandIn
    private lateinit var app: AppFlow

    @Before
    fun signIn() {
        backend = BackendStandIn.start()
        // A phone with Huawei's mobile services and no Google Play services: the map is the Huawei stand-in's.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.huawei.hwid" })
        app = AppFlow(backend)
        app.signInToPuk()
        app.await("the PUK SMS") { backend.obj("device").has("pukSent").takeIf { it } }
        app.activity.findViewById<EditText>(R.id.puk_input).setText(backend.state["puk"].asString)
        app.await("the dashboard") { app.destination?.takeIf { it == R.id.dashboardFragment } }
    }

    @After
    fun stopBackend() = backend.stop()

    private val fragment get() = app.activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.first() as DashboardFragment
    private val texts get() = AppHarness.visibleTexts(app.activity.window.decorView)
    private fun shows(text: String) = app.await("'$text' on the screen") { texts.any { text in it }.takeIf { it } }

    private fun carProperties(id: String) = backend.obj("carProperties").getAsJsonObject(id)

    @Test
    fun statusOfTheActiveCarAndItsChangeAfterTheRefresh() {
        shows("2EL 7788")
        val carId = fragment.viewModel.resolveCarId()!!.toString()
        val car = backend.car(carId)
        shows(car["nick"].asString)
        shows(carProperties(carId).getAsJsonObject("location").getAsJsonObject("place")["address"].asString)
        shows(app.activity.getString(R.string.locked) + ": " + app.activity.getString(R.string.text_locked))

        // The car is unlocked and moved; the dashboard's periodic refresh (30 s) reads it again.
        carProperties(carId).getAsJsonArray("properties").map { it.asJsonObject }.first { it["name"].asString == "LOCKED_BOOLEAN" }.addProperty("value", "0")
        carProperties(carId).getAsJsonObject("location").getAsJsonObject("place").addProperty("address", "Thámova 7, Praha")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        shows("Thámova 7, Praha")
        shows(app.activity.getString(R.string.locked) + ": " + app.activity.getString(R.string.text_unlocked))
    }
}
