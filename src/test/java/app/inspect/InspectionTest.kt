package app.inspect

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.auth.AuthorizationProvider
import app.car.lambdas.RemoteRepository
import app.car.lambdas.RestCallback
import app.carinfo.ToCarAction
import com.google.gson.JsonObject
import com.prirotor.app.R
import com.prirotor.app.app.MainActivity
import com.prirotor.app.entity.login.LoginResponseModel
import com.prirotor.app.entity.photo.PhotoView.PhotoStatus
import com.prirotor.app.screen.inspect.InspectFragment
import com.prirotor.app.start.AppHarness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
        backend.state.getAsJsonObject("refreshTokens").add("r-test", JsonObject().apply { addProperty("user", "u-1001") })
        var login: LoginResponseModel? = null
        koin.get<RemoteRepository>().fetchAuthToken("r-test", false, object : RestCallback() {
            override fun onResponse(response: Response<*>) { login = response.body() as LoginResponseModel }
        })
        AppHarness.settle(15000) { login != null }
        koin.get<AuthorizationProvider>().setCurrentAuthorization(login!!.tokenData, true)
        activity = AppHarness.launch().get() as MainActivity
        AppHarness.settle(15000) { activity.navController.currentDestination?.id == R.id.dashboardFragment }
        assertEquals(R.id.dashboardFragment, activity.navController.currentDestination?.id)
        // The camera app, as a device has one.
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        shadowOf(activity.packageManager).addActivityIfNotPresent(camera)
        shadowOf(activity.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    @After
    fun stop() = backend.stop()

    private fun open(takeover: Boolean): InspectFragment {
        activity.navController.navigate(ToCarAction(1, takeover))
        var fragment: InspectFragment? = null
        AppHarness.settle(15000) {
            fragment = activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment as? InspectFragment
            fragment?.getViewModel()?.photoItemsLiveData?.value?.isNotEmpty() == true
        }
        return fragment!!
    }

    /** Taps the photo's row; the camera app writes its picture where the intent says and hands back OK. */
    private fun takePhoto(fragment: InspectFragment, row: Int) {
        val list = laidOut(fragment.binding.value!!.bindingChatList)
        list.getChildAt(row).performClick()
        AppHarness.settle(200)
        val started = generateSequence { shadowOf(activity).nextStartedActivityForResult }.first { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE }
        val output = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        activity.contentResolver.openOutputStream(output)!!.use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
    }

    private fun laidOut(list: RecyclerView): RecyclerView { list.measure(1080, 1920); list.layout(0, 0, 1080, 1920); return list }

    /** Takes every required photo, ticks every agreement and waits until the photos are in the stand-in's photo set. */
    private fun takeAllAndAgree(fragment: InspectFragment): Long {
        val viewModel = fragment.getViewModel()
        viewModel.photoItemsLiveData.value!!.indices.forEach { takePhoto(fragment, it) }
        val agreements = laidOut(fragment.binding.value!!.bindingCarsList)
        (0 until agreements.childCount).forEach { (agreements.getChildAt(it) as ViewGroup).getChildAt(0).performClick() }
        AppHarness.settle(15000) { viewModel.photoItemsLiveData.value!!.all { it.status.get() == PhotoStatus.UPLOADED } }
        return viewModel.photoSetId.get()!!
    }

    private fun submitted(): JsonObject? = backend.list("inspections").firstOrNull()?.asJsonObject

    @Test
    fun takeOverListsRequirementsUploadsTwoPhotosAndIsRecorded() {
        val fragment = open(true)
        assertEquals(listOf("Front", "Rear"), fragment.getViewModel().photoItemsLiveData.value!!.map { it.title.toString() })
        val set = takeAllAndAgree(fragment)
        assertEquals(2, backend.obj("photoSets").getAsJsonArray(set.toString()).size())

        val submit = fragment.binding.value!!.bindingUploadButton
        assertTrue(submit.isEnabled)
        submit.performClick()
        AppHarness.settle(15000) { submitted() != null }
        assertEquals("takeover", submitted()!!["kind"].asString)
        assertEquals(set, submitted()!!["idPhotoSet"].asLong)
        assertEquals(1L, submitted()!!["idAgreement"].asJsonArray[0].asLong)
        AppHarness.settle(15000) { activity.navController.currentDestination?.id == R.id.dashboardFragment }
        assertEquals(R.id.dashboardFragment, activity.navController.currentDestination?.id)
    }

    @Test
    fun returnUploadsItsPhotoAndIsRecorded() {
        val fragment = open(false)
        assertEquals(listOf("Dashboard"), fragment.getViewModel().photoItemsLiveData.value!!.map { it.title.toString() })
        val set = takeAllAndAgree(fragment)
        val submit = fragment.binding.value!!.bindingUploadButton
        AppHarness.settle(15000) { submit.isEnabled }
        assertTrue(submit.isEnabled)
        submit.performClick()
        AppHarness.settle(15000) { submitted() != null }
        assertEquals("return", submitted()!!["kind"].asString)
        assertEquals(set, submitted()!!["idPhotoSet"].asLong)
        assertEquals(2L, submitted()!!["idAgreement"].asJsonArray[0].asLong)
    }

    @Test
    fun returnWithTheRequiredPhotoMissingIsRefused() {
        val fragment = open(false)
        val submit = fragment.binding.value!!.bindingUploadButton
        AppHarness.settle(500)
        assertFalse(submit.isEnabled)
        submit.performClick()
        AppHarness.settle(15000) { activity.getString(R.string.snack_msg_photo_sent_internet_out) in AppHarness.visibleTexts(activity.window.decorView) }
        assertTrue(activity.getString(R.string.snack_msg_photo_sent_internet_out) in AppHarness.visibleTexts(activity.window.decorView))
        assertEquals(R.id.inspectFragment, activity.navController.currentDestination?.id)
        assertNull(submitted())
    }
}
