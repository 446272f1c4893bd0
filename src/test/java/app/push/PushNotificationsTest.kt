/*
 * Delivers push messages to the messaging services the manifest registers, built as Android builds
 * them. Firebase messages are RECEIVE intents with the message's extras, and Huawei messages are
 * RemoteMessage objects. Results are read from the shadow NotificationManager, the ParameterStore
 * car state, AppSettings and the backend's device object. Taps replay the posted notification's
 * content intent into an AppFlow activity through newIntent. Token tests cover three cases: a
 * token arriving while signed in, one stored while signed out and sent with the sign-in, and one
 * read from Firebase's cache once the notification permission is granted.
 */
package app.push

import android.Manifest
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import app.auth.AppSettings
import app.auth.AuthorizationProvider
import app.bluetooth.service.ParameterStore
import app.bluetooth.service.fuelLevel
import app.bluetooth.service.locked
import app.car.lambdas.RemoteRepository
import app.car.lambdas.RestCallback
import app.state.TriState
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.gson.JsonObject
import com.prirotor.app.R
import com.prirotor.app.entity.login.LoginResponseModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Response
import standin.BackendStandIn
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/** J24: push messages as Firebase delivers them to the app's messaging service, and their taps. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationsTest {
    /**
     * Each test method gets its own instance, and so its own backend.
     */
    private val backend = BackendStandIn.start()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the Koin graph is looked up again at each use rather than captured once.
     */
    private val koin get() = GlobalContext.get()

    @After
    fun stop() = backend.stop()

    /**
     * Same polling as elsewhere, but each round advances the main looper's clock by 50 ms, so
     * delayed main-thread work also runs.
     */
    private fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(5)
        }
        assertTrue("timed out waiting for $what", done())
    }

    /** Signed in as the app keeps it (a token pair of the stand-in's user). */
    private fun signIn() {
        // Seeds a refresh token for user u-1001, so fetchAuthToken can exchange it for a token
        // pair.
        backend.state.getAsJsonObject("refreshTokens").add("r-push", JsonObject().apply { addProperty("user", "u-1001") })
        var login: LoginResponseModel? = null
        koin.get<RemoteRepository>().fetchAuthToken("r-push", false, object : RestCallback() {
            override fun onResponse(response: Response<*>) { login = response.body() as LoginResponseModel }
        })
        until("the token") { login != null }
        koin.get<AuthorizationProvider>().setCurrentAuthorization(login!!.tokenData, true)
        // Storing the sign-in completes asynchronously, so the test waits until the login DAO,
        // queried on the IO dispatcher, returns a row.
        until("the stored sign-in") {
            runBlocking(Dispatchers.IO) { koin.get<RemoteRepository>().database.getLoginDao().getLogin() } != null
        }
    }

    /** The service the manifest registers for [action], created as Android creates it. */
    private fun <T : Service> service(action: String): T {
        // setPackage limits resolution to this app's own manifest entries.
        val intent = Intent(action).setPackage(context.packageName)
        val info = context.packageManager.resolveService(intent, 0) ?: error("no service for $action in the manifest")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.serviceInfo.name) as Class<T>
        // create() runs the service's onCreate, as a real start would.
        return Robolectric.buildService(type, intent).create().get()
    }

    /**
     * Each read builds a new service instance.
     */
    private val fcm: FirebaseMessagingService get() = service("com.google.firebase.MESSAGING_EVENT")

    /** A downstream message as FCM hands it to the service: the RECEIVE intent with the message's extras. */
    private fun fcmMessage(data: Map<String, String>, title: String? = null, body: String? = null, channel: String? = null) =
        Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(Bundle().apply {
            // nanoTime keeps message ids distinct between messages.
            putString("google.message_id", "0:${System.nanoTime()}")
            putString("from", "1234567890")
            data.forEach { (k, v) -> putString(k, v) }
            // Notification keys are added only when a title or body is given; without them the
            // intent carries only data keys, as in the live-data test.
            if (title != null || body != null) {
                putString("gcm.n.e", "1")
                title?.let { putString("gcm.notification.title", it) }
                body?.let { putString("gcm.notification.body", it) }
                channel?.let { putString("gcm.notification.android_channel_id", it) }
            }
        })

    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun displayMessageIsPostedInTheChannelItNames() {
        // The channel is named in the message, so the posted notification must use it rather than
        // a default.
        fcm.handleIntent(fcmMessage(mapOf("type" to "reservation", "idCar" to "1"), "Car Club", "Your car is unlocked",
            context.getString(R.string.push_alarm_channel_id)))
        // The app's own notification (its icon, id 0 without a tag), not one Firebase displays itself.
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(null, 0)
        assertEquals(R.drawable.ic_stat_notify_img, posted.smallIcon.resId)
        assertEquals(context.getString(R.string.push_alarm_channel_id), posted.channelId)
        assertEquals("Your car is unlocked", posted.extras.getCharSequence("android.text").toString())
        // Its tap opens the app with the message's data.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals("reservation", tap.getStringExtra("type"))
        assertEquals("1", tap.getStringExtra("idCar"))
    }

    @Test
    fun huaweiDisplayMessageWithoutChannelGoesToThePushChannel() {
        // The HMS service is resolved by its own action. The notification names no channel (the
        // third argument is null), so push_channel_id is expected.
        val hms: com.huawei.hms.push.HmsMessageService = service("com.huawei.push.action.MESSAGING_EVENT")
        hms.onMessageReceived(com.huawei.hms.push.RemoteMessage(mapOf("type" to "carRemoved", "idCar" to "2"),
            com.huawei.hms.push.RemoteMessage.Notification("Car Club", "Car removed", null)))
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(null, 0)
        assertEquals(context.getString(R.string.push_channel_id), posted.channelId)
        assertEquals("carRemoved", shadowOf(posted.contentIntent).savedIntent.getStringExtra("type"))
    }

    @Test
    fun liveDataMessageUpdatesTheCarState() {
        // LOCKED_BOOLEAN "0" maps to TriState.FALSE, and FUEL_VOLUME_LITERS "21" to 21L.
        val properties = """[{"name":"LOCKED_BOOLEAN","value":"0"},{"name":"FUEL_VOLUME_LITERS","value":"21"}]"""
        fcm.handleIntent(fcmMessage(mapOf("idCar" to "1", "dataTime" to "1765784000", "properties" to properties,
            "location" to """{"lat":50.1,"lng":14.5}""")))
        val state = koin.get<ParameterStore>().getOrCreateState(1)
        assertEquals(TriState.FALSE, state.locked)
        assertEquals(21L, state.fuelLevel)
        assertEquals(50.1, state.location!!.lat!!, 0.0)
        // dataTime is in seconds: 1765784000 × 1000 = 1765784000000 ms.
        assertEquals(1765784000000L, state.timestampMillis)
        // A data-only message updates state and posts nothing.
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun newTokenReachesTheBackendWhenSignedIn() {
        signIn()
        // A NEW_TOKEN intent carries the token in the "token" extra. While signed in, it is sent
        // to the backend as the device's notificationId and also kept in AppSettings.
        fcm.handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"))
        until("the token at the backend") { backend.obj("device")["notificationId"]?.asString == "fcm-token-1" }
        assertEquals("fcm-token-1", koin.get<AppSettings>().getPushId())
    }

    @Test
    fun tokenArrivingSignedOutIsSentWithTheSignIn() {
        fcm.handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-2"))
        // Signed out: kept, not sent.
        assertEquals("fcm-token-2", koin.get<AppSettings>().getPushId())
        // The sign-in registers the phone (auth/mobile) with it; this user needs no PUK.
        backend.state.getAsJsonObject("user").addProperty("requirePuk", false)
        // requirePuk is false, so this sign-in skips the PUK screen. The stored token must arrive
        // with the phone registration as pushId, while notificationId stays unset.
        val app = app.login.AppFlow(backend)
        app.await("the sign-in screen") { app.destination?.takeIf { it == R.id.loginFragment } }
        app.browse(app.awaitAuthorizeUrl())
        app.await("the phone registered") { backend.obj("device")["pushId"]?.asString }
        assertEquals("fcm-token-2", backend.obj("device")["pushId"].asString)
        assertEquals(null, backend.obj("device")["notificationId"])
        // The sign-in goes on to the dashboard while the stand-in still answers.
        app.await("the dashboard") { app.destination?.takeIf { it == R.id.dashboardFragment } }
    }

    @Test
    fun tokenFetchedAfterSignInReachesTheBackend() {
        val app = startSignedIn()
        // Firebase on this phone: the token it registered earlier (its token cache, kept since
        // its first start) and its project config.
        java.io.File(context.noBackupFilesDir, "com.google.android.gms.appid-no-backup").createNewFile()
        @Suppress("DEPRECATION")
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        // The cached entry holds the token, the app's current versionCode and the current time.
        // The test expects Firebase to hand back fcm-token-3 from it once the app asks for the
        // token.
        context.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|1234567890|*",
            """{"token":"fcm-token-3","appVersion":"$version","timestamp":${System.currentTimeMillis()}}""").commit()
        FirebaseApp.initializeApp(context, FirebaseOptions.Builder().setApplicationId("1:1234567890:android:0a1b2c3d4e5f")
            .setApiKey("AIzaStandIn").setProjectId("prirotor-stand-in").setGcmSenderId("1234567890").build())
        // The dashboard asks for the notification permission; once it is granted the app asks for the token.
        try {
            val text = context.getString(R.string.notifications_permission_request)
            // The prompt is found by its message text among the AlertDialogs currently shown.
            val prompt = app.await("the notification prompt") {
                ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>()
                    .firstOrNull { it.isShowing && it.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString() == text }
            }
            // The neutral button is the one that goes on to the permission request.
            prompt.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick()
            val asked = app.await("the permission request") { shadowOf(app.activity).lastRequestedPermission }
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
            shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            // Robolectric shows no system permission dialog, so the grant is applied to the
            // context and the result is delivered to the activity by hand, with the request code
            // the app used.
            app.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            app.await("the token at the backend") { backend.obj("device")["notificationId"]?.asString?.takeIf { it == "fcm-token-3" } }
            assertEquals("fcm-token-3", koin.get<AppSettings>().getPushId())
        } finally {
            // Firebase keeps its apps in statics, which outlive this test's application.
            FirebaseApp.getInstance().delete()
        }
    }

    /** Signed in on an authorised phone, the app started and settled on its first screen behind the sign-in. */
    private fun startSignedIn(): app.login.AppFlow {
        signIn()
        // With the device marked authorised, the start skips the PUK screen and settles on the
        // dashboard.
        backend.obj("device").addProperty("authorised", true)
        val app = app.login.AppFlow(backend)
        app.await("the dashboard") { app.destination?.takeIf { it == R.id.dashboardFragment } }
        return app
    }

    /** The user taps the notification [message] posted: its content intent reaches the running app. */
    private fun tap(app: app.login.AppFlow, message: Intent) {
        fcm.handleIntent(message)
        // The app posts with no tag and id 0, so the last message handled is the one found here.
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(null, 0)
        // The activity is already running, so the tap arrives through onNewIntent.
        app.controller.newIntent(shadowOf(posted.contentIntent).savedIntent)
    }

    @Test
    fun tapOnAReservationMessageOpensTheReservations() {
        val app = startSignedIn()
        // The type "reservation" routes to the reservations screen.
        tap(app, fcmMessage(mapOf("type" to "reservation", "idCar" to "1"), "Car Club", "Reservation approved"))
        app.await("the reservations") { app.destination?.takeIf { it == R.id.reservationsFragment } }
    }

    @Test
    fun tapOnAMessageOfAnotherTypeMakesItsCarTheActiveOne() {
        val app = startSignedIn()
        // The car list as the app keeps it (the cars list loads and stores it).
        val repository = koin.get<RemoteRepository>()
        // The callback is empty; the test only needs the cars stored, and waits until the DAO
        // holds both of the backend's two cars.
        repository.getCars(object : RestCallback() {}, true)
        until("the stored cars") { runBlocking(Dispatchers.IO) { repository.database.getCarDao().getAll() }.size == 2 }
        // The type "serviceDue" is not a routed type, so the tap is expected to make car 2, found
        // in the stored list, the active car.
        tap(app, fcmMessage(mapOf("type" to "serviceDue", "idCar" to "2"), "Car Club", "Service due"))
        // Not a type the routing names: the message's car, taken from the stored list, becomes the active car.
        app.await("car 2 active") { koin.get<AppSettings>().getActiveCarId()?.takeIf { it == 2L } }
        // The test ends only after the activity's loading flag returns to false.
        app.await("loading done") { app.activity.loadingState.get().takeIf { it == false } }
    }
}
