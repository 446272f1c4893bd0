/*
 * Runs the take-over and return inspection screens end to end under Robolectric against
 * BackendStandIn. Setup gets a login for a refresh token seeded in the backend state, installs its
 * token data as the current authorization and launches MainActivity until the dashboard is
 * current. It also registers an activity for the image-capture intent. open navigates to the
 * inspect fragment and waits until it has photo items. The helpers find rows by visible text, tap
 * them as a user would, answer each capture intent with a small JPEG written to the requested Uri,
 * and read back what the backend recorded.
 */
package app.inspect

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.graphics.Rect
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import app.auth.AuthorizationProvider
import app.car.lambdas.RemoteRepository
import app.car.lambdas.RestCallback
import app.carinfo.ToCarAction
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.prirotor.app.R
import com.prirotor.app.app.MainActivity
import com.prirotor.app.entity.login.LoginResponseModel
import com.prirotor.app.screen.inspect.InspectFragment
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
import org.robolectric.Shadows.shadowOf
import retrofit2.Response
import standin.BackendStandIn

/** J19: take-over and return inspections: requirements, photos through the camera app, the photo set, submit. */
@RunWith(RobolectricTestRunner::class)
class InspectionTest {
    private lateinit var backend: BackendStandIn
    private lateinit var activity: MainActivity

    @Before
    fun signInAndStart() {
        backend = BackendStandIn.start()
        val koin = GlobalContext.get()
        // The refresh token r-test is added for user u-1001 before fetchAuthToken asks for it.
        backend.state.getAsJsonObject("refreshTokens").add("r-test", JsonObject().apply { addProperty("user", "u-1001") })
        // The callback writes login, so settle polls until it is set; the later !! fails setup if
        // no response arrived within the wait.
        var login: LoginResponseModel? = null
        koin.get<RemoteRepository>().fetchAuthToken("r-test", false, object : RestCallback() {
            override fun onResponse(response: Response<*>) { login = response.body() as LoginResponseModel }
        })
        AppHarness.settle(15000) { login != null }
        // Set before launching, so MainActivity starts with the authorization already in place.
        koin.get<AuthorizationProvider>().setCurrentAuthorization(login!!.tokenData, true)
        activity = AppHarness.launch().get() as MainActivity
        AppHarness.settle(15000) { activity.navController.currentDestination?.id == R.id.dashboardFragment }
        assertEquals(R.id.dashboardFragment, activity.navController.currentDestination?.id)
        // The camera app, as a device has one.
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        // Registering a component with an ACTION_IMAGE_CAPTURE filter in the default category
        // gives the capture intent a target to resolve to in the shadow package manager.
        shadowOf(activity.packageManager).addActivityIfNotPresent(camera)
        shadowOf(activity.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    @After
    fun stop() = backend.stop()

    /**
     * ToCarAction is given 1 and the takeover flag. The fragment is looked up as the primary
     * navigation fragment of the host that is itself the activity's primary navigation fragment,
     * again on every poll, until its photo items are non-empty; the extra 300 ms lets the list lay
     * out before the fragment is returned.
     */
    private fun open(takeover: Boolean): InspectFragment {
        activity.navController.navigate(ToCarAction(1, takeover))
        var fragment: InspectFragment? = null
        AppHarness.settle(15000) {
            fragment = activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment as? InspectFragment
            fragment?.getViewModel()?.photoItemsLiveData?.value?.isNotEmpty() == true
        }
        AppHarness.settle(300)
        return fragment!!
    }

    /**
     * A getter, so every use reads the activity's current decor view.
     */
    private val screen get() = activity.window.decorView
    private fun shows(text: String) = text in AppHarness.visibleTexts(screen)

    /** Scrolls [view] onto the screen as a user does and taps it (or the row that takes its tap); it must be shown. */
    private fun tap(view: View) {
        assertTrue(view.isShown)
        // Asks the parents to scroll the view's own bounds into sight; true makes the scroll
        // immediate instead of animated.
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        AppHarness.settle(100)
        // Fails if, after scrolling, no part of the view lies within the window.
        assertTrue(view.getGlobalVisibleRect(Rect()))
        (if (view.isClickable) view else AppHarness.tapTarget(view)).performClick()
    }

    /** Taps the photo's row, found by its title; the camera app writes its picture where the intent says and hands back OK. */
    private fun takePhoto(title: String) {
        tap(AppHarness.findText(screen, title)!!)
        AppHarness.settle(200)
        // Started activities are drained until the capture one, and any others started in between
        // are dropped; first throws if the queue runs out first.
        val started = generateSequence { shadowOf(activity).nextStartedActivityForResult }.first { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE }
        // The result delivered below carries no data, so the picture has to be written to this
        // EXTRA_OUTPUT Uri beforehand.
        val output = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        activity.contentResolver.openOutputStream(output)!!.use {
            // A 64 by 48 bitmap compressed as JPEG at quality 90 gives the app a real image file
            // to read.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // Delivers RESULT_OK for the matching started intent, as the camera app would on return.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
    }

    /** Takes the shown photos by their titles, ticks the agreement's switch and waits until the status says the photos are sent. */
    private fun takeAllAndAgree(fragment: InspectFragment, photos: List<String>, agreement: String): Long {
        assertTrue(shows(activity.getString(R.string.inspect_heading_photos)))
        // Each title must be visible before its photo is taken, and it serves as the assertion
        // message when it is not.
        photos.forEach { assertTrue(it, shows(it)); takePhoto(it) }
        assertTrue(shows(activity.getString(R.string.inspect_heading_agreements)))
        // The switch is searched only within the parent of the agreement's text, so the tap
        // reaches that agreement's switch and not another row's.
        tap(AppHarness.find(AppHarness.findText(screen, agreement)!!.parent as View) { it is SwitchCompat }!!)
        val sent = activity.getString(R.string.inspect_status_uploaded)
        AppHarness.settle(15000) { shows(sent) }
        assertTrue(shows(sent))
        // The photo set id is read only after the status reports the upload; !! fails the test if
        // none was assigned.
        return fragment.getViewModel().photoSetId.get()!!
    }

    /** The submit button, found by its label on the screen. */
    private fun submitButton(label: Int): Button = AppHarness.findText(screen, activity.getString(label)) as Button

    /**
     * Null until the backend records an inspection; only the first is read, since each test
     * submits once.
     */
    private fun submitted(): JsonObject? = backend.list("inspections").firstOrNull()?.asJsonObject

    @Test
    fun takeOverListsRequirementsUploadsTwoPhotosAndIsRecorded() {
        val fragment = open(true)
        // The car's defect is listed.
        assertTrue(shows("Scratch on the rear bumper"))
        // "Report a defect" opens the new-defect link and is usable again once it has come.
        val report = submitButton(R.string.inspect_report_defect)
        tap(report)
        // damageLinks is keyed by the car id as text, here 1, the id open passes.
        val link = backend.obj("damageLinks")["1"].asString
        // peek leaves the intent queued, so the next line can take it off and check it.
        AppHarness.settle(15000) { shadowOf(activity).peekNextStartedActivity()?.dataString == link }
        assertEquals(link, shadowOf(activity).nextStartedActivity?.dataString)
        AppHarness.settle(300)
        // Checked after the link has come, so a button left disabled after its request would fail
        // here.
        assertTrue(report.isEnabled)
        val set = takeAllAndAgree(fragment, listOf("Front", "Rear"), "I have checked the car's condition.")
        // Photo sets are keyed by the set id as text; two entries match the two photos taken.
        assertEquals(2, backend.obj("photoSets").getAsJsonArray(set.toString()).size())

        val submit = submitButton(R.string.inspect_button_takeover)
        assertTrue(submit.isEnabled)
        tap(submit)
        AppHarness.settle(15000) { submitted() != null }
        assertEquals("takeover", submitted()!!["kind"].asString)
        assertEquals(set, submitted()!!["idPhotoSet"].asLong)
        // The first agreement id sent is 1 here, against 2 in the return test.
        assertEquals(1L, submitted()!!["idAgreement"].asJsonArray[0].asLong)
        AppHarness.settle(15000) { activity.navController.currentDestination?.id == R.id.dashboardFragment }
        assertEquals(R.id.dashboardFragment, activity.navController.currentDestination?.id)
        // The user is told so on the dashboard.
        val recorded = activity.getString(R.string.snack_msg_photo_already_taken)
        AppHarness.settle(3000) { shows(recorded) }
        assertTrue(recorded, shows(recorded))
    }

    @Test
    fun returnStaysOffUntilItsPhotoIsTakenThenIsRecorded() {
        // A car without defects: their empty text shows instead.
        backend.obj("damages").add("1", JsonArray())
        val fragment = open(false)
        val noDefects = activity.getString(R.string.inspect_no_defects)
        AppHarness.settle(15000) { shows(noDefects) }
        assertTrue(shows(noDefects))
        assertFalse(shows("Scratch on the rear bumper"))
        val submit = submitButton(R.string.inspect_button_return)
        // The photo not taken yet: the button is off and the status line says why.
        AppHarness.settle(500)
        assertFalse(submit.isEnabled)
        assertTrue(shows(activity.getString(R.string.inspect_status_pending)))
        val set = takeAllAndAgree(fragment, listOf("Dashboard"), "I leave the car clean and locked.")
        // The button turns on only after the photo and the agreement, so the test waits for it
        // rather than reading it at once.
        AppHarness.settle(15000) { submit.isEnabled }
        assertTrue(submit.isEnabled)
        tap(submit)
        AppHarness.settle(15000) { submitted() != null }
        assertEquals("return", submitted()!!["kind"].asString)
        assertEquals(set, submitted()!!["idPhotoSet"].asLong)
        assertEquals(2L, submitted()!!["idAgreement"].asJsonArray[0].asLong)
    }
}
