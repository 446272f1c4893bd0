package cars

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.prirotor.app.start.AppHarness
import app.carinfo.ToInfoAction
import app.login.AppFlow
import com.prirotor.app.R
import com.prirotor.app.screen.carDetail.CarDetailFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn
import java.io.ByteArrayOutputStream

/** J13 car detail and edit: car 1's screen, opened from the dashboard of a signed-in app. */
@RunWith(RobolectricTestRunner::class)
class CarDetailTest {
    private lateinit var backend: BackendStandIn
    private lateinit var app: AppFlow

    @Before
    fun openCarDetail() {
        backend = BackendStandIn.start()
        app = AppFlow(backend)
        app.signInToDashboard()
        // ToInfoAction(1) opens the detail of car 1, the id that the backend reads below use.
        app.activity.navController.navigate(ToInfoAction(1))
        awaitCarLoaded()
    }

    /**
     * The form is shown from the cache first and built again when the server answers: waits until
     * the server has answered every load of the screen (each started marker is cleared only by its
     * answer), nothing loads, and the form built from that answer is on the screen (the same rows
     * over two looper passes, so that the last build, posted from another thread, has arrived).
     */
    private fun awaitCarLoaded() {
        val viewModel = app.await("the car detail screen") {
            app.activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment as? CarDetailFragment
        }.viewModel
        var rows: Any? = null
        app.await("the car's own data") {
            val answered = with(viewModel) {
                listOf(carLoadStarted, photosLoadStarted, propertiesLoadStarted, attachmentsLoadStarted, saveStarted).none { it.get() } &&
                    listOf(optionsState, carDetailState, extrasState, attachmentsState, carPropertiesState).all { it.get() != null } &&
                    !loadingFlag.get()
            }
            val shown = viewModel.itemsLiveData.value?.takeIf { answered && field(backend.car("1")["fullModelName"].asString) != null }
            // Returns the rows only when the same list instance was seen on the previous poll.
            // Otherwise it stores the list and returns null, so the wait goes on. A new build in
            // between replaces the instance and starts the count again.
            shown?.takeIf { it === rows }.also { rows = shown }
        }
    }

    @After
    fun stopBackend() = backend.stop()

    private fun field(text: String): EditText? {
        fun find(view: View): EditText? = when {
            view is EditText && view.text.toString() == text -> view
            // Depth first, in child order: the first EditText holding exactly this text wins.
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(app.activity.window.decorView)
    }

    private val form: RecyclerView get() = app.activity.findViewById(R.id.car_detail_list)

    /** The form row titled [title], scrolled to as a user does: down the form, then back up. */
    private fun row(title: String): TextInputLayout {
        fun shown() = AppHarness.find(form) { it is TextInputLayout && it.isShown && it.hint?.toString() == title } as TextInputLayout?
        shown()?.let { return it }
        // Scrolls down in steps of a third of the form's height to the bottom, then up to the top.
        // Each settle lets the RecyclerView bind the rows brought into view. A row that never
        // shows throws AssertionError, and the test relies on this to prove a row is absent.
        for (direction in listOf(1, -1)) {
            while (form.canScrollVertically(direction)) {
                form.scrollBy(0, direction * form.height / 3)
                app.settle(100)
                shown()?.let { return it }
            }
        }
        throw AssertionError("No row titled '$title' in the form")
    }

    /**
     * An input type of 0 marks a row that is not yet editable; the wait ends when the row accepts
     * input.
     */
    private fun type(title: String, text: String) =
        app.await("the row '$title' taking input") { row(title).editText?.takeIf { it.inputType != 0 } }.setText(text)

    /** Taps the dropdown row [title] and picks [entry] in the list it opens. */
    private fun pick(title: String, entry: String) {
        AppHarness.tapTarget(row(title)).performClick()
        val list = app.await("the list of '$title'") { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing } }
        // Robolectric does not lay out the popup's content, so it is measured and laid out at a
        // fixed size to make its entries findable and tappable.
        list.contentView.measure(0, 0); list.contentView.layout(0, 0, 1080, 2000)
        AppHarness.tapTarget(app.await("'$entry' in the list") { AppHarness.findText(list.contentView, entry) }).performClick()
        // Picking an entry closes the popup.
        assertEquals(false, list.isShowing)
        app.await("'$entry' in the row") { row(title).editText?.takeIf { it.text.toString() == entry } }
    }

    private fun startEditing() {
        app.activity.findViewById<View>(R.id.car_detail_edit).performClick()
        app.await("the form in editing") { field(backend.car("1")["fullModelName"].asString)?.takeIf { it.inputType != 0 } }
    }

    @Test
    fun editedRowsAreSavedWithTheTypedAndPickedValuesOnly() {
        val before = backend.perCar("carDetails", "1").asJsonObject.deepCopy()
        // Each row shows its title; a Diesel car has no battery rows.
        val titles = listOf("Model", "Registration", "Parking place", "Parking space", "Fuel type", "Tank capacity", "Fuel consumption")
        // row throws when a title is missing, so reaching each title is the check.
        titles.forEach { row(it) }
        listOf("Battery range", "Battery capacity").forEach { title ->
            assertThrows(AssertionError::class.java) { row(title) }
        }

        startEditing()
        type("Fuel consumption", "4.9")
        type("Tank capacity", "45")
        type("Parking space", "C-21")
        type("Model", "Corolla TS Hybrid")
        type("Registration", "3CD 4567")
        pick("Parking place", "Depot Karlín")
        pick("Fuel type", "Natural 95")
        // What was typed stays in its own row, scrolled away and back.
        assertEquals("4.9", row("Fuel consumption").editText!!.text.toString())
        assertEquals("Corolla TS Hybrid", row("Model").editText!!.text.toString())
        app.activity.findViewById<View>(R.id.car_detail_save).performClick()

        val saved = app.await("the saved car") { backend.perCar("carDetails", "1").asJsonObject.takeIf { it["fullModelName"].asString != before["fullModelName"].asString } }
        // The expected detail is the old one with only the edited fields replaced, so any other
        // field the save altered fails the equality.
        val expected = before.deepCopy().apply {
            addProperty("fullModelName", "Corolla TS Hybrid"); addProperty("registrationId", "3CD 4567")
            // The picked entries are saved by id: parkingPlaceId 2 and fuelNameId N95.
            addProperty("parkingSpace", "C-21"); addProperty("parkingPlaceId", 2); addProperty("fuelNameId", "N95")
            addProperty("fuelCapacity", 45); addProperty("fuelConsumption", 4.9)
            // The stand-in names the picked place and fuel type in the car's detail.
            addProperty("parkingPlaceName", "Depot Karlín")
            add("parkingPlaceGps", JsonObject().apply { addProperty("lat", 50.0925); addProperty("lng", 14.449) })
            addProperty("fuelName", "Natural 95")
        }
        assertEquals(expected, saved)
        app.await("the form reloaded") { field("Corolla TS Hybrid") }
    }

    @Test
    fun refusedSaveShowsTheServersMessage() {
        startEditing()
        type("Registration", "")
        app.activity.findViewById<View>(R.id.car_detail_save).performClick()
        app.await("the server's message") {
            AppHarness.find(app.activity.window.decorView) { it is TextView && it.id == com.google.android.material.R.id.snackbar_text && it.text.toString() == "registrationId is required" }
        }
        assertEquals(R.id.carDetailFragment, app.destination)
        assertEquals("1AB 2345", backend.car("1")["registrationId"].asString)
    }

    @Test
    fun avatarPickedFromTheGalleryIsUploaded() {
        val picture = Uri.parse("content://media/external/images/media/7")
        // A 40 by 30 PNG is served as the picture's content, so the app has real image bytes to
        // read.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(app.activity.contentResolver).registerInputStream(picture, png.toByteArray().inputStream())
        app.activity.findViewById<View>(R.id.car_detail_avatar).performClick()
        val gallery = app.await("the gallery") { shadowOf(app.activity).nextStartedActivityForResult }
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        // Answers the gallery intent with the picture's URI, as a picker would.
        shadowOf(app.activity).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picture))
        app.await("the upload") { backend.obj("avatars")["1"] }
    }
}
