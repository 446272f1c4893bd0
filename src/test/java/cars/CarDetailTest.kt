package cars

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.carinfo.ToInfoAction
import app.login.AppFlow
import com.prirotor.app.R
import com.prirotor.app.screen.carDetail.CarDetailFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn
import java.io.ByteArrayOutputStream

/** J14 car detail and edit: car 1's screen, opened from the dashboard of a signed-in app. */
@RunWith(RobolectricTestRunner::class)
class CarDetailTest {
    private lateinit var backend: BackendStandIn
    private lateinit var app: AppFlow

    @Before
    fun openCarDetail() {
        backend = BackendStandIn.start()
        app = AppFlow(backend)
        app.signInToDashboard()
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
            shown?.takeIf { it === rows }.also { rows = shown }
        }
    }

    @After
    fun stopBackend() = backend.stop()

    private fun field(text: String): EditText? {
        fun find(view: View): EditText? = when {
            view is EditText && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(app.activity.window.decorView)
    }

    private fun edit(from: String, to: String) {
        app.activity.findViewById<View>(R.id.car_detail_edit).performClick()
        app.await("the form in editing") { field(from)?.takeIf { it.inputType != 0 } }.setText(to)
        app.activity.findViewById<View>(R.id.car_detail_save).performClick()
    }

    @Test
    fun editSavedIsInTheStandIn() {
        edit("Škoda Octavia Combi 2.0 TDI", "Octavia RS")
        app.await("the saved name") { backend.car("1")["fullModelName"].asString.takeIf { it == "Octavia RS" } }
        assertEquals("Octavia RS", backend.perCar("carDetails", "1").asJsonObject["fullModelName"].asString)
        // The form loads the car again and shows what was saved.
        app.await("the form reloaded") { field("Octavia RS") }
    }

    @Test
    fun emptyRegistrationIsRefusedAndTheScreenCloses() {
        edit("1AB 2345", "")
        app.await("the screen closed") { app.destination?.takeIf { it == R.id.dashboardFragment } }
        assertEquals("1AB 2345", backend.car("1")["registrationId"].asString)
    }

    @Test
    fun avatarPickedFromTheGalleryIsUploaded() {
        val picture = Uri.parse("content://media/external/images/media/7")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(app.activity.contentResolver).registerInputStream(picture, png.toByteArray().inputStream())
        app.activity.findViewById<View>(R.id.car_detail_avatar).performClick()
        val gallery = app.await("the gallery") { shadowOf(app.activity).nextStartedActivityForResult }
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        shadowOf(app.activity).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picture))
        app.await("the upload") { backend.obj("avatars")["1"] }
    }
}
