package app.commands

import android.Manifest
import android.app.AlertDialog
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import app.auth.AppSettings
import app.auth.AuthorizationProvider
import app.bluetooth.ConnectionState
import app.bluetooth.KeyBoxGatt
import app.bluetooth.service.BluetoothScanController
import app.callbacks2.RemoteCommandProvider
import app.car.db.VehicleProfile
import app.car.lambdas.RemoteRepository
import app.car.lambdas.RestCallback
import app.car.model.ActiveCar
import app.carinfo.CarCommandSender
import app.carinfo.CarState
import app.carinfo.DashboardFragmentArgs
import app.carinfo.DashboardViewModel
import app.vehicle.VehicleField
import com.google.gson.JsonObject
import com.melrorio.lib.bluetooth.connection.XMConnectionService
import com.prirotor.app.R
import com.prirotor.app.app.RemoteCommandsActivity
import com.prirotor.app.entity.login.LoginResponseModel
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import standin.BackendStandIn
import standin.keybox.KeyBoxStandIn

/**
 * J8: the dashboard's command buttons send the car's commands, over the server without the key
 * box and over BLE with it; J26: the BLE notification's unlock action runs RemoteCommandsActivity.
 */
@RunWith(RobolectricTestRunner::class)
class CarCommandsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = BackendStandIn.start()
    private val koin get() = GlobalContext.get()
    private val settings get() = koin.get<AppSettings>()

    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(5) }
        assertTrue("timed out", done())
    }

    @Before
    fun signIn() {
        // A new process in each test: statics of an earlier test's app are dropped.
        com.prirotor.app.repository.AppDatabase.instance = null
        XMConnectionService.sessionStartMillis.set(0)
        XMConnectionService.serviceIdle.set(true)
        backend.state.getAsJsonObject("refreshTokens").add("r-test", JsonObject().apply { addProperty("user", "u-1001") })
        var login: LoginResponseModel? = null
        koin.get<RemoteRepository>().fetchAuthToken("r-test", false, object : RestCallback() {
            override fun onResponse(response: Response<*>) { login = response.body() as LoginResponseModel }
        })
        until { login != null }
        koin.get<AuthorizationProvider>().setCurrentAuthorization(login!!.tokenData, true)
    }

    @After
    fun stop() = backend.stop()

    private fun lockedOnServer() = backend.perCar("carProperties", "1").asJsonObject.getAsJsonArray("properties")
        .map { it.asJsonObject }.first { it["name"].asString == "LOCKED_BOOLEAN" }

    /** The dashboard's view model as its fragment gets it from Koin (and starts it), showing the active car 1. */
    private fun dashboard(): Pair<DashboardViewModel, VehicleProfile> {
        settings.setActiveCarId(1)
        val now = Calendar.getInstance()
        val state = CarState(null, null, null, null, null, null, null, null, null, false, false, false, false, false, false,
            false, R.id.navigation_info, false, false, null, now.get(Calendar.YEAR), now.get(Calendar.MONTH), null, false)
        val viewModel = koin.get<DashboardViewModel> { parametersOf(DashboardFragmentArgs(false, 0, 0, 0), state) }
        viewModel.onStart()
        viewModel.refresh()
        until { viewModel.carLiveData.value?.vehicleId == 1L && !viewModel.loading.get() }
        return viewModel to viewModel.carLiveData.value!!
    }

    /**
     * The phone as the PUK step and picking car 1 leave it: its device GUID, car 1 active with its
     * key box as the backend hands it out (the data file's public key and seed of box KB-0001); Bluetooth on
     * and allowed.
     */
    private fun keyBoxCar() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        settings.currentUserGuid = "u-1001"
        settings.setMobileDeviceGuid("u-1001", "0F0E0D0C0B0A09080706050403020100")
        val boxInfo = backend.car("1").getAsJsonObject("boxInfo")
        settings.setActiveCarId(1)
        settings.setActiveCarBoxInfo(koin.get<com.google.gson.Gson>().fromJson(boxInfo, ActiveCar::class.java))
        // Robolectric keeps statics: the bridge's settings lazy may still hold an earlier test's.
        RemoteCommandProvider.settingsLazy.let { lazy ->
            lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, settings)
        }
    }

    /** Android runs the service for the intents the app started it with. */
    private fun runStartedService(): XMConnectionService {
        var controller: ServiceController<XMConnectionService>? = null
        var startId = 0
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className != XMConnectionService::class.java.name) continue
            controller = (controller ?: Robolectric.buildService(XMConnectionService::class.java, intent).create())
                .withIntent(intent).startCommand(0, ++startId)
        }
        return controller!!.get()
    }

    /** The service's scan finds the key box (the stand-in behind the Bluetooth device). */
    private fun boxFound(box: KeyBoxStandIn) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice("C4:4F:33:10:00:01")
        shadowOf(device).setName("KB-0001")
        KeyBoxGatt.attach(device, box)
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.first().onScanResult(1, ScanResult(device, null, -50, 0L))
    }

    @Test
    fun lockWithoutTheKeyBoxGoesToTheServerAndLocksTheCar() {
        val (viewModel, car) = dashboard()
        lockedOnServer().addProperty("value", "0")

        viewModel.onCommandClicked(car, CarCommand.LOCK, false)
        assertTrue(viewModel.commandPending.get())
        until { !viewModel.commandPending.get() }
        assertEquals("1", lockedOnServer()["value"].asString)
        assertTrue(viewModel.toastEvent.pending.get())

        // A confirmed command of the dashboard's dialogs (close the trunk) takes the same way.
        CarCommandSender(viewModel, car, 5)(true)
        until { backend.list("commands").size() == 2 }
        val sent = backend.list("commands")[1].asJsonObject
        assertEquals("5", sent["idCommandType"].asString)
        assertEquals(0L, sent["value"].asLong)
    }

    @Test
    fun withTheKeyBoxConnectedTheLockGoesOverBle() {
        val box = KeyBoxStandIn()
        keyBoxCar()
        val (viewModel, car) = dashboard()
        // The dashboard has started the key-box service for the car (its capabilities came in).
        val service = runStartedService()
        boxFound(box)
        until { service.bleManager.connectionState.get() == ConnectionState.CONNECTED }
        assertTrue(box.authorized)
        // The box's live values reach the dashboard's store.
        until { viewModel.realtimeDataProvider.getOrCreateState(1L).values[VehicleField.ODOMETER_KILOMETERS] == 42000L }

        box.locked = false
        viewModel.onCommandClicked(car, CarCommand.LOCK, false)
        until { !viewModel.commandPending.get() }
        assertTrue(box.locked)
        assertTrue(viewModel.toastEvent.pending.get())
        assertEquals(0, backend.list("commands").size())
    }

    /** Picking the car starts the key-box service in the foreground; its notification offers lock and unlock. */
    private fun notificationAction(label: Int): Intent {
        keyBoxCar()
        koin.get<BluetoothScanController>().startScanning(true, false)
        runStartedService()
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        return shadowOf(notification.actions.single { it.title == app.getString(label) }.actionIntent).savedIntent
    }

    @Test
    fun notificationUnlockRunsRemoteCommandsActivity() {
        val intent = notificationAction(R.string.disconnect)
        val activity = Robolectric.buildActivity(RemoteCommandsActivity::class.java, intent).setup().get()
        val question = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.remote_unlock_question), shadowOf(question).message.toString())
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Unlocked without a key-box link: the notice stays until the driver closes it.
        until { ShadowAlertDialog.getLatestAlertDialog() !== question }
        val notice = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.unlock_success_body_2), shadowOf(notice).message.toString())
        assertFalse(activity.isFinishing)
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { activity.isFinishing }
        assertEquals("0", lockedOnServer()["value"].asString)
        assertEquals(app.getString(R.string.remote_command_exec_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun notificationLockRefusedByTheServerShowsTheFailure() {
        backend.route("POST", "api/v2.1/command") { throw BackendStandIn.Refused(409, "CarOffline", "The car does not answer") }
        lockedOnServer().addProperty("value", "0")
        val activity = Robolectric.buildActivity(RemoteCommandsActivity::class.java, notificationAction(R.string.settings_text)).setup().get()
        until { activity.isFinishing }
        assertEquals(app.getString(R.string.remote_command_exec_failed), ShadowToast.getTextOfLatestToast())
        assertEquals("0", lockedOnServer()["value"].asString)
    }

    @Test
    fun failedHandshakeLeavesTheCommandsToTheServer() {
        val crashes = ArrayList<Throwable>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val box = KeyBoxStandIn().apply { failHandshake = true }
            keyBoxCar()
            val (viewModel, car) = dashboard()
            val service = runStartedService()
            boxFound(box)
            until { box.handshakes == 1 }
            repeat(3) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
            // The broken init vector: the service scans for the box again, the link is not the box's.
            assertEquals(emptyList<Throwable>(), crashes)
            assertFalse(box.authorized)
            assertTrue(service.bleManager.connectionState.get() != ConnectionState.CONNECTED)

            box.locked = false
            viewModel.onCommandClicked(car, CarCommand.LOCK, false)
            until { !viewModel.commandPending.get() }
            assertEquals("1", lockedOnServer()["value"].asString)
            assertFalse(box.locked)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}
