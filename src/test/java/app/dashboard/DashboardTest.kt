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
import java.util.Calendar
import java.util.Date
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.carinfo.locationEvent
import app.carinfo.toolbar
import app.observable.value
import app.ui.binding.MainScreenBinding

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

    private fun findText(view: View, text: String): View? = when {
        (view as? TextView)?.text?.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /** The log book's rows, each bound by the list's own adapter (the sheet shows only those that fit). */
    private fun logRows(): List<String> {
        val list = (fragment.binding.value as MainScreenBinding).toolbar.viewModel.recyclerView
        val adapter = list.adapter ?: return emptyList()
        return (0 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            AppHarness.visibleTexts(holder.itemView).joinToString(" ")
        }
    }

    private fun logShows(text: String) = app.await("'$text' in the log book") { logRows().any { text in it }.takeIf { it } }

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

    private fun addRide(carId: String, at: Date, endPlace: String) = backend.list("trips").add(JsonObject().apply {
        addProperty("id", backend.nextId()); addProperty("idCar", carId.toLong())
        addProperty("startDate", BackendStandIn.formatDate(Date(at.time - 60_000))); addProperty("endDate", BackendStandIn.formatDate(at))
        addProperty("distance", 12.5); addProperty("startPlace", "Depot Karlín"); addProperty("endPlace", endPlace)
        addProperty("duration", 60); addProperty("hidden", false); addProperty("private", false); addProperty("isRunning", 0)
    })

    private fun addRefueling(carId: String, at: Date, quantity: Double) = backend.list("refuelings").add(JsonObject().apply {
        addProperty("id", backend.nextId()); addProperty("idCar", carId.toLong()); addProperty("date", BackendStandIn.formatDate(at))
        addProperty("fuelType", "Electricity"); addProperty("totalPrice", 500.0); addProperty("quantity", quantity); addProperty("currency", "CZK")
    })

    @Test
    fun logBookListsTheMonthsTripsAndRefuelingsAndSwitchesMonth() {
        shows("2EL 7788")
        val carId = fragment.viewModel.resolveCarId()!!.toString()
        val now = Calendar.getInstance()
        val lastMonth = (now.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.DAY_OF_MONTH, -1) }
        addRide(carId, Date(now.timeInMillis - 60_000), "Letňany fair")
        addRefueling(carId, Date(now.timeInMillis - 60_000), 33.0)
        addRide(carId, lastMonth.time, "Ruzyně airport")
        addRefueling(carId, lastMonth.time, 44.0)

        app.activity.findViewById<View>(R.id.navigation_logbook).performClick()
        logShows("Letňany fair")
        logShows(app.activity.getString(R.string.refueling) + " 33")
        assertTrue(logRows().none { "Ruzyně airport" in it })

        // The month picker (no view of the first commit asks for it: its event is sent here) and last month picked in it.
        fragment.viewModel.locationEvent.k(null)
        val picker = app.await("the month picker") { fragment.popupWindow?.takeIf { it.isShowing } }
        val month = fragment.viewModel.lazyFactory.value.first { it.month == lastMonth.get(Calendar.MONTH) && it.year == lastMonth.get(Calendar.YEAR) }
        picker.contentView.measure(0, 0); picker.contentView.layout(0, 0, 1080, 20000)
        val entry = app.await("the month entry") { findText(picker.contentView, month.label) }
        (generateSequence(entry) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: entry).performClick()
        logShows("Ruzyně airport")
        logShows(app.activity.getString(R.string.refueling) + " 44")
        assertTrue(logRows().none { "Letňany fair" in it })
    }
}
