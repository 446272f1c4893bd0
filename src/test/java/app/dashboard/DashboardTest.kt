package app.dashboard

import android.content.pm.PackageInfo
import android.os.Looper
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
import android.widget.TextView
import app.carinfo.toolbar
import app.observable.value
import app.ui.binding.MainScreenBinding
import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.location.LocationManager
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.GraphicsMode
import android.graphics.Rect
import com.google.android.material.bottomnavigation.BottomNavigationView
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.view.GravityCompat
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import app.auth.AppSettings
import app.bluetooth.ConnectionState
import app.bluetooth.KeyBoxGatt
import app.callbacks2.RemoteCommandProvider
import com.melrorio.lib.bluetooth.connection.XMConnectionService
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import standin.keybox.KeyBoxStandIn

/** The dashboard after a new user's sign-in (J7 status, J9 log book, J10 modes, J11 navigate/share, J28 permissions). */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private lateinit var backend: BackendStandIn
    private lateinit var app: AppFlow

    @get:org.junit.Rule val testName = org.junit.rules.TestName()

    @Before
    fun signIn() {
        backend = BackendStandIn.start()
        // A phone with Huawei's mobile services and no Google Play services: the map is the Huawei stand-in's
        // (for the sheet's labels, a phone with neither: no map shows).
        if (testName.methodName != "theSheetsCommandAndTabLabelsAreReadable")
            shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.huawei.hwid" })
        app = AppFlow(backend)
        app.signInToDashboard()
    }

    @After
    fun stopBackend() = backend.stop()

    /** The dashboard car's registration, shown once its own data is in. */
    private var plate = "2EL 7788"
    private val fragment get() = app.activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.first() as DashboardFragment
    private val texts get() = AppHarness.visibleTexts(app.activity.window.decorView)
    private fun shows(text: String) = app.await("'$text' on the screen") { texts.any { text in it }.takeIf { it } }

    /** The log book's rows shown on the sheet. */
    private fun logRows(): List<String> {
        val list = (fragment.binding.value as MainScreenBinding).toolbar.viewModel.recyclerView
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.isShown }.map { AppHarness.visibleTexts(it).joinToString(" ") }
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

    @Test
    fun statusRowsShowWhatTheServerSendsForThem() {
        // The server's car 2 reports its doors and tyres (none open, no pressure warning) and its driver.
        val row = { label: Int, value: String -> app.activity.getString(label) + ": " + value }
        shows(row(R.string.text_car, "Jana Nováková"))
        val closed = { labels: List<Int> -> labels.joinToString(", ") { app.activity.getString(it) + " 0" } }
        shows(row(R.string.text_doors, closed(listOf(R.string.text_left_abbreviation, R.string.text_right_abbreviation, R.string.text_trunk))))
        shows(row(R.string.text_tires, closed(listOf(R.string.text_left_front_abbreviation, R.string.text_left_rear_abbreviation,
            R.string.text_right_front_abbreviation, R.string.text_right_rear_abbreviation))))
        shows(row(R.string.text_door_lock, app.activity.getString(R.string.text_left_front_abbreviation) + " 0"))
        assertTrue(texts.none { app.activity.getString(R.string.not_available) in it })

        // The doors as the car reports them, two bits a position: front left open (1), rear left not known (3), the others closed.
        carProperties("2").getAsJsonArray("properties").map { it.asJsonObject }.first { it["name"].asString == "DOORS_BITWISE" }.addProperty("value", "13")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        val s = { id: Int -> app.activity.getString(id) }
        shows(row(R.string.text_door_lock, listOf(s(R.string.text_left_front_abbreviation) + " 1", s(R.string.text_left_rear_abbreviation) + " " + s(R.string.not_available),
            s(R.string.text_right_front_abbreviation) + " 0", s(R.string.text_right_rear_abbreviation) + " 0").joinToString(", ")))
        shows(row(R.string.text_doors, s(R.string.text_left_abbreviation) + " 1, " + s(R.string.text_right_abbreviation) + " 0"))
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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun logBookListsTheMonthsTripsAndRefuelingsAndSwitchesMonth() {
        shows("2EL 7788")
        val carId = fragment.viewModel.resolveCarId()!!.toString()
        val now = Calendar.getInstance()
        val lastMonth = (now.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.DAY_OF_MONTH, -1) }
        addRide(carId, Date(now.timeInMillis - 60_000), "Letňany fair")
        addRefueling(carId, Date(now.timeInMillis - 60_000), 33.0)
        addRefueling(carId, Date(now.timeInMillis - 90_000), 125.0)
        addRide(carId, lastMonth.time, "Ruzyně airport")
        addRefueling(carId, lastMonth.time, 44.0)

        app.activity.findViewById<View>(R.id.navigation_logbook).performClick()
        logShows("Letňany fair")
        logShows(app.activity.getString(R.string.refueling) + " 33")
        // Digits are grouped by thousands.
        logShows(app.activity.getString(R.string.refueling) + " 125.0 l")
        assertTrue(logRows().none { "Ruzyně airport" in it })

        // The sheet shows the month; tapped, it opens the month picker, where last month is picked.
        val months = fragment.viewModel.lazyFactory.value
        val thisMonth = months.first { it.month == now.get(Calendar.MONTH) && it.year == now.get(Calendar.YEAR) }
        val monthView = app.await("the month on the sheet") { AppHarness.findText(app.activity.window.decorView, thisMonth.label)?.takeIf { it.isShown } }
        AppHarness.tapTarget(monthView).performClick()
        val picker = app.await("the month picker") { fragment.popupWindow?.takeIf { it.isShowing } }
        val month = months.first { it.month == lastMonth.get(Calendar.MONTH) && it.year == lastMonth.get(Calendar.YEAR) }
        picker.contentView.measure(0, 0); picker.contentView.layout(0, 0, 1080, 20000)
        val entry = app.await("the month entry") { AppHarness.findText(picker.contentView, month.label) }
        (generateSequence(entry) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: entry).performClick()
        logShows("Ruzyně airport")
        logShows(app.activity.getString(R.string.refueling) + " 44")
        assertTrue(logRows().none { "Letňany fair" in it })
        assertEquals(month.label, (monthView as TextView).text.toString())
        // The texts side by side in a row (times, distance and duration) read apart.
        val list = (fragment.binding.value as MainScreenBinding).toolbar.viewModel.recyclerView
        val pairs = AppHarness.findAll(list) { it is android.widget.LinearLayout && it.orientation == android.widget.LinearLayout.HORIZONTAL }
            .map { row -> (0 until (row as android.widget.LinearLayout).childCount).map(row::getChildAt).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotEmpty() } }.filter { it.size == 2 }
        assertTrue(pairs.isNotEmpty())
        pairs.forEach { (first, second) -> assertTrue("'${first.text}' and '${second.text}' run together", second.left > first.right) }
        // The sheet as the user sees it (its rows' texts are to be readable).
        AppHarness.savePng((fragment.binding.value as MainScreenBinding).toolbar.viewModel.root, java.io.File("target/log-book-sheet.png"))
    }

    /** A view's top in the window. */
    private fun top(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]

    /** A finger drawn across the window from one point to another (a drag, as the screen takes it). */
    private fun drag(fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val window = app.activity.window.decorView
        val start = android.os.SystemClock.uptimeMillis()
        fun touch(action: Int, step: Int) = window.dispatchTouchEvent(android.view.MotionEvent.obtain(
            start, start + step * 16L, action, fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10, 0))
        touch(android.view.MotionEvent.ACTION_DOWN, 0)
        for (step in 1..10) touch(android.view.MotionEvent.ACTION_MOVE, step)
        touch(android.view.MotionEvent.ACTION_UP, 10)
    }

    // Drawn as a device draws (the sheet's drag needs its texts measured so).
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theDrawerOpensFromTheDashboardAndShowsEachItem() {
        shows("2EL 7788")
        val window = app.activity.window.decorView
        fun openTheDrawer() {
            // The sheet is pulled down to the map, whose top shows the drawer's button.
            val sheet = (fragment.binding.value as MainScreenBinding).toolbar.root
            val menu = app.await("the menu button") { AppHarness.findText(window, app.activity.getString(R.string.navigation_drawer_open))?.takeIf { it.isShown } }
            if (top(sheet) < top(menu) + menu.height) drag(sheet.width / 2f, top(sheet) + 10f, sheet.width / 2f, top(sheet) + 400f)
            app.await("the button above the sheet") { app.settle(100); (top(sheet) >= top(menu) + menu.height).takeIf { it } }
            AppHarness.tapTarget(menu).performClick()
            // The drawer slides in over the window's frames (drawn here: Robolectric draws none itself).
            app.await("the drawer open") {
                window.draw(Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)))
                app.activity.binding.drawerLayout.isDrawerOpen(GravityCompat.START).takeIf { it }
            }
        }
        // Signed in just now (the sign-in and PUK screens locked the drawer).
        openTheDrawer()
        val nav = app.activity.binding.navView
        for (item in listOf(R.id.cars, R.id.reservations, R.id.help, R.id.contact, R.id.about, R.id.portal, R.id.logout)) {
            val title = nav.menu.findItem(item).title.toString()
            app.await("'$title' in the drawer") { AppHarness.findText(nav, title)?.takeIf { it.isShown } }
        }
        AppHarness.tapTarget(AppHarness.findText(nav, nav.menu.findItem(R.id.help).title.toString())!!).performClick()
        app.await("the help screen") { app.destination?.takeIf { it == R.id.helpFragment } }
        app.await("the drawer closed") {
            window.draw(Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)))
            (!app.activity.binding.drawerLayout.isDrawerOpen(GravityCompat.START)).takeIf { it }
        }
        // Back on the dashboard, the button opens the drawer again.
        app.activity.onBackPressed()
        app.await("the dashboard again") { app.destination?.takeIf { it == R.id.dashboardFragment } }
        openTheDrawer()
    }

    /** A button of the screen once the car's own data shows it (the looper's clock goes on in half seconds, past the 30 s refresh). */
    private fun button(label: Int): Button {
        val text = app.activity.getString(label)
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(10)
            val button = AppHarness.find(app.activity.window.decorView) { it is Button && it.isShown && it.isEnabled && it.text.toString() == text }
            if (button != null && texts.any { plate in it }) return button as Button
        }
        throw AssertionError("Timed out waiting for the button '$text'")
    }

    private fun dialog(test: (AlertDialog) -> Boolean = { true }): AlertDialog =
        // Any shown dialog: the dashboard's permission prompts may come up after it.
        app.await("the dialog") { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing && test(it) } }

    private fun message(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message)?.takeIf { it.isShown }?.text?.toString()
    private fun title(dialog: Dialog) = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.takeIf { it.isShown }?.text?.toString()

    /** The views of the popup windows on the screen (their windows are the window manager's, not the activity's). */
    private fun popupRoots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        return views.filter { it.isShown && it !== app.activity.window.decorView }
    }

    private fun tapPopupEntry(text: String) {
        val entry = app.await("the menu entry '$text'") {
            popupRoots().firstNotNullOfOrNull { root -> root.measure(0, 0); root.layout(0, 0, 1080, 2000); AppHarness.findText(root, text) }
        }
        (generateSequence(entry) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: entry).performClick()
    }

    private fun startedActivity(test: (Intent) -> Boolean): Intent = app.await("the started activity") {
        generateSequence { shadowOf(app.activity).nextStartedActivity }.firstOrNull(test)
    }

    private val sheet get() = (fragment.binding.value as MainScreenBinding).toolbar.playerControls

    @Test
    fun privateModeSwitchedOnWithThePickerAndOffAgainIsInTheStandInAndOnTheScreen() {
        // Not in private mode: the prompt asks until when the rides are private (its picker shown).
        button(R.string.dashboard_private_mode).performClick()
        var prompt = dialog { title(it) == app.activity.getString(R.string.con_22) }
        assertTrue(prompt.findViewById<View>(R.id.private_mode_spinner)!!.isShown)
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val setting = app.await("the private setting in the stand-in") {
            backend.obj("privateSettings").getAsJsonObject("2").takeIf { it["private"]?.asBoolean == true }
        }
        assertTrue(BackendStandIn.parseDate(setting["validTo"].asString)!!.after(Date()))
        app.await("the car's private flag") { carProperties("2")["private"]?.takeIf { it.asBoolean } }

        // Asked again, the dashboard reads the car as private: it offers to end private mode now, which the stand-in honours.
        button(R.string.dashboard_private_mode).performClick()
        prompt = dialog { message(it) == app.activity.getString(R.string.title_painting) }
        assertEquals(app.activity.getString(R.string.clear), prompt.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.await("private mode ended in the stand-in") { carProperties("2")["private"]?.takeIf { !it.asBoolean } }

        // Asked once more, the car is not private: the picker again.
        button(R.string.dashboard_private_mode).performClick()
        dialog { title(it) == app.activity.getString(R.string.con_22) }
    }

    @Test
    fun transportModeStartedAndEndedIsInTheStandInAndOnTheScreen() {
        button(R.string.title_transport_mode).performClick()
        dialog { title(it) == app.activity.getString(R.string.con_22_1) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.await("the transport setting in the stand-in") { backend.obj("transportSettings").getAsJsonObject("2")?.takeIf { it.has("validTo") } }
        assertTrue(carProperties("2")["transport"].asBoolean)

        // The car now transports (once the dashboard has read the car again): the same button offers to end it, which the stand-in forgets.
        app.await("the car read as transporting") { fragment.viewModel.carLiveData.value?.transporting?.takeIf { it } }
        button(R.string.title_transport_mode).performClick()
        dialog { message(it) == app.activity.getString(R.string.title_transport_mode) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.await("the transport ended") { carProperties("2")["transport"]?.takeIf { !it.asBoolean } }
        assertNull(backend.obj("transportSettings").get("2"))
    }

    @Test
    fun navigateAndShareStartTheirIntentsWithTheCarsPosition() {
        val maps = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.maps"; name = "Maps"; applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.example.maps" } } }
        shadowOf(app.activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0")), maps)
        shows("2EL 7788")
        app.await("the car's position") { fragment.viewModel.carLiveData.value?.location }

        sheet.badgeLayout.performClick()
        // The entry names the app as the package manager labels it (here its package name: the app is not installed).
        tapPopupEntry(app.activity.getString(R.string.navigation_menu_title, "com.example.maps"))
        val navigate = startedActivity { it.action == Intent.ACTION_VIEW && it.data?.scheme == "geo" }
        assertEquals("com.example.maps", navigate.`package`)
        assertEquals("geo:50.092500,14.449000?q=50.092500,14.449000", navigate.data.toString())

        sheet.chevronIcon.performClick()
        tapPopupEntry(app.activity.getString(R.string.share_address))
        val chooser = startedActivity { it.action == Intent.ACTION_CHOOSER }
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://www.google.com/maps/place/50.0925,14.449"))
    }

    @Test
    fun deniedLocationPermissionLeavesTheLocationOff() {
        shows("2EL 7788")
        // The dashboard explains why it asks for the location; its button asks Android.
        dialog { message(it) == app.activity.getString(R.string.permission_locate) }.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        val request = app.await("the permission request") { shadowOf(app.activity).lastRequestedPermission }
        assertEquals(10001, request.requestCode)
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions.single())
        app.activity.onRequestPermissionsResult(10001, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        app.settle()
        assertNull(fragment.huaweiLocationClient)
        assertNull(fragment.viewModel.locationState.get())

        // Granted later (in the system settings), the dashboard's next resume follows the phone's position
        // (the phone has no last fix yet: its first one comes as an update).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        app.controller.pause().resume()
        assertNotNull(fragment.huaweiLocationClient)
        val phone = android.location.Location(LocationManager.GPS_PROVIDER).apply { latitude = 50.0755; longitude = 14.4378; time = System.currentTimeMillis() }
        shadowOf(app.activity.getSystemService(LocationManager::class.java)).simulateLocation(phone)
        assertEquals(50.0755, app.await("the phone's position") { fragment.viewModel.locationState.get() }.latitude, 1e-9)
    }

    /** Taps a command row's button as the user does: the sheet pulled up, scrolled to the row, a finger on it. */
    private fun tapCommandRow(label: Int) {
        val text = app.activity.getString(label)
        val window = app.activity.window.decorView
        fun shownButton() = AppHarness.find(window) { it is Button && it.isShown && it.isEnabled && it.text.toString() == text } as Button?
        val sheet = (fragment.binding.value as MainScreenBinding).toolbar.root
        if (top(sheet) > window.height / 3) { drag(sheet.width / 2f, top(sheet) + 10f, sheet.width / 2f, 10f); app.settle(300) }
        val button = app.await("the command row '$text'") { shownButton() }
        val scroll = generateSequence(button as View) { it.parent as? View }.last { it is androidx.core.widget.NestedScrollView } as androidx.core.widget.NestedScrollView
        scroll.scrollBy(0, top(button) - window.height / 2)
        app.settle(100)
        // The list binds its rows again on each status read: the finger goes where the label now is.
        val target = shownButton()!!
        AppHarness.savePng(window, java.io.File("target/dashboard-command-rows.png"))
        val x = IntArray(2).also { target.getLocationInWindow(it) }[0] + target.width / 2f
        val y = top(target) + target.height / 2f
        assertTrue("'$text' in the window", y > 0 && y < window.height)
        val now = android.os.SystemClock.uptimeMillis()
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0))
    }

    /** Car 1 (online, no take-over asked, key box KB-0001) chosen in the cars list as the dashboard's car. */
    private fun chooseTheOctavia() {
        app.activity.onNavigationItemSelected(app.activity.binding.navView.menu.findItem(R.id.cars))
        AppHarness.tapTarget(app.await("the car in the list") { AppHarness.findText(app.activity.window.decorView, "1AB 2345") }).performClick()
        val menu = app.await("the car's menu") { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing } }
        menu.contentView.measure(0, 0); menu.contentView.layout(0, 0, 1080, 2000)
        AppHarness.tapTarget(app.await("'set as active'") { AppHarness.findText(menu.contentView, app.activity.getString(R.string.action_set_as_active)) }).performClick()
        app.await("the dashboard again") { app.destination?.takeIf { it == R.id.dashboardFragment } }
        plate = "1AB 2345"
        shows(plate)
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun eachCommandSendsTheCommandItsLabelNamesWithItsOwnConfirmation() {
        // The dashboard's car online, no take-over asked, with every command; no key box connected: commands go over the server.
        backend.obj("capabilities").getAsJsonObject("1").add("boxProperties", com.google.gson.JsonArray().apply {
            listOf("LOCK", "UNLOCK", "CmdHorn", "CmdWarningLights", "CmdLights", "CmdTrunkOpenClose", "CmdTrunkRelease", "CmdTrunkUnlock",
                "CmdTrunkClose", "CmdTrunkOpen", "CmdHeatingStart", "CmdHeatingStop", "CmdEngine").forEach { add(it) }
        })
        chooseTheOctavia()
        // The rows stay after the dashboard's later status reads (its periodic refresh, 30 s) and come back after
        // a return from the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        app.controller.pause().stop().restart().start().resume()
        val s = app.activity
        // label, the confirmation's message (null: none shows), the command's type and value the stand-in gets.
        listOf(
            // The honk row (the Honk button, shown for a car without warning lights, sends the same).
            Triple(R.string.text_warning_hod, null, "7/1"),
            Triple(R.string.text_turn_on_engine, null, "3/0"),
            Triple(R.string.text_turn_on_air_conditioning, s.getString(R.string.manager_start_stop), "4/1"),
            Triple(R.string.text_open_close_trunk, s.getString(R.string.man_tail2), "5/2"),
            Triple(R.string.text_unlock_trunk, s.getString(R.string.earns), "5/4"),
            Triple(R.string.text_show_vehicle_position, null, "8/1"),
            Triple(R.string.text_open_trunk, s.getString(R.string.middlePicClose), "5/1"),
        ).forEachIndexed { sent, (label, confirmation, command) ->
            tapCommandRow(label)
            if (confirmation != null) dialog { message(it) == confirmation }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val got = app.await("command ${sent + 1} at the stand-in") { backend.list("commands").takeIf { it.size() > sent }?.get(sent)?.asJsonObject }
            assertEquals(s.getString(label), command, got["idCommandType"].asString + "/" + got["value"].asString)
            app.await("the command's end") { (!fragment.viewModel.commandPending.get()).takeIf { it } }
            // A sent command shows no error.
            assertNull(AppHarness.find(s.window.decorView) { it.id == com.google.android.material.R.id.snackbar_text && it.isShown })
        }
        assertEquals(7, backend.list("commands").size())
    }

    @Test
    fun unlockAndLockOverTheKeyBoxShowOnTheDashboard() {
        // Bluetooth allowed and on, the location on: the dashboard's service looks for the car's key box, with the keys the backend hands out.
        val android = RuntimeEnvironment.getApplication()
        shadowOf(android).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(android.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        XMConnectionService.sessionStartMillis.set(0)
        XMConnectionService.serviceIdle.set(true)
        // Robolectric keeps statics: the bridge's settings lazy may still hold an earlier test's.
        RemoteCommandProvider.settingsLazy.let { it.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(it, GlobalContext.get().get<AppSettings>()) }
        chooseTheOctavia()
        // Android runs the service the dashboard started; its scan finds the box (the stand-in behind the Bluetooth device).
        var controller: ServiceController<XMConnectionService>? = null
        var startId = 0
        generateSequence { shadowOf(android).nextStartedService }.filter { it.component?.className == XMConnectionService::class.java.name }.forEach {
            controller = (controller ?: Robolectric.buildService(XMConnectionService::class.java, it).create()).withIntent(it).startCommand(0, ++startId)
        }
        val service = controller!!.get()
        val box = KeyBoxStandIn("KB-0001")
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:4F:33:10:00:01")
        shadowOf(device).setName("KB-0001")
        KeyBoxGatt.attach(device, box)
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).scanCallbacks.first().onScanResult(1, ScanResult(device, null, -50, 0L))
        app.await("the key box connected") { (service.bleManager.connectionState.get() == ConnectionState.CONNECTED).takeIf { it } }
        assertTrue(box.authorized)
        shows(app.activity.getString(R.string.locked) + ": " + app.activity.getString(R.string.text_locked))

        button(R.string.sheet_unlock).performClick()
        shows(app.activity.getString(R.string.locked) + ": " + app.activity.getString(R.string.text_unlocked))
        assertTrue(!box.locked)
        button(R.string.sheet_lock).performClick()
        shows(app.activity.getString(R.string.locked) + ": " + app.activity.getString(R.string.text_locked))
        assertTrue(box.locked)
        // Both went over BLE, on the one connection.
        assertEquals(0, backend.list("commands").size())
        assertEquals(1, box.handshakes)
    }

    @Test
    fun aRequestedTakeOverIsOfferedOnTheSheetAndOpensTheInspection() {
        // The active car (2) has a take-over requested: the sheet offers it.
        button(R.string.sheet_details).performClick()
        app.await("the take-over") { app.destination?.takeIf { it == R.id.inspectFragment } }
        val args = app.activity.navController.currentBackStackEntry!!.arguments!!
        assertEquals(2L, args.getLong("carId"))
        assertEquals(true, args.getBoolean("takeoverMode"))
    }

    @Test
    fun locationSwitchedOffAsksForTheLocationSettings() {
        shows("2EL 7788")
        // Bluetooth allowed and on, the phone's location off: the BLE key box can't be looked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.activity.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        // The periodic refresh (30 s) reads the car again and syncs the key-box service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        // The prompt's button runs Google's location-settings check (Play services: the device's part, not here).
        val prompt = dialog { message(it) == app.activity.getString(R.string.sys_locat_pri) }
        assertEquals(app.activity.getString(R.string.settings), prompt.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
    }

    @Test
    fun bluetoothSwitchedOffAsksToTurnItOn() {
        shows("2EL 7788")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        shadowOf(app.activity.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        // The periodic refresh (30 s) syncs the key-box service, which needs Bluetooth on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        startedActivity { it.action == android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE }
    }

    @Test
    fun privateModeRefusedByTheServerShowsTheFailure() {
        backend.route("PUT", "api/v2.1/cars/{idCar}/privateSetting") { throw BackendStandIn.Refused(409, "Conflict", "Private rides are closed for this car") }
        button(R.string.dashboard_private_mode).performClick()
        dialog { title(it) == app.activity.getString(R.string.con_22) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The server's reason, shown by the activity's error handling.
        shows("Private rides are closed for this car")
        assertTrue(!backend.obj("privateSettings").getAsJsonObject("2").has("private"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theSheetsCommandAndTabLabelsAreReadable() {
        // The car with every command: its rows' labels are read too.
        backend.obj("capabilities").getAsJsonObject("2").add("boxProperties", com.google.gson.JsonArray().apply {
            listOf("LOCK", "UNLOCK", "CmdHorn", "CmdTrunkOpenClose", "CmdHeatingStart", "CmdHeatingStop", "CmdEngine").forEach { add(it) }
        })
        button(R.string.sheet_lock)
        // The sheet scrolled down to its commands, as a swipe does.
        val commands = app.activity.findViewById<View>(R.id.car_info_commands) as android.view.ViewGroup
        (generateSequence(commands as View) { it.parent as? View }.last { it is androidx.core.widget.NestedScrollView } as androidx.core.widget.NestedScrollView).fullScroll(View.FOCUS_DOWN)
        app.settle()
        val decor = app.activity.window.decorView
        AppHarness.savePng(decor, java.io.File("target/dashboard-sheet.png"))
        // Each command button breaks its label, if at all, between words.
        val sheetView = (fragment.binding.value as MainScreenBinding).toolbar.root
        val labels = AppHarness.findAll(sheetView) { it is Button && it.isShown && it.text.isNotEmpty() }.map { it as Button }
        assertTrue(labels.any { it.text.toString() == app.activity.getString(R.string.text_turn_on_air_conditioning) })
        labels.forEach { b ->
            val layout = b.layout
            val text = layout.text.toString()
            (0 until layout.lineCount - 1).forEach { line -> assertTrue("'$text' broken mid-word", text[layout.getLineEnd(line) - 1].isWhitespace()) }
        }
        // No button lies over the tabs' labels, the sheet open (as it starts) or pulled down half way.
        val tabs = AppHarness.find(decor) { it is BottomNavigationView } as BottomNavigationView
        val fab = (fragment.binding.value as MainScreenBinding).addButton
        val tabLabel = AppHarness.find(tabs) { it is TextView && it.isShown && it.text.toString() == app.activity.getString(R.string.sheet_details) }!!
        val onScreen = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }.let { Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) } }
        val sheet = (fragment.binding.value as MainScreenBinding).toolbar.root
        listOf("open", "half").forEach { state ->
            if (state == "half") { drag(sheet.width / 2f, onScreen(sheet).top + 10f, sheet.width / 2f, onScreen(sheet).top + 200f); app.settle(500) }
            AppHarness.savePng(decor, java.io.File("target/dashboard-sheet-$state.png"))
            assertTrue("the round button covers the tab '${(tabLabel as TextView).text}' ($state)", !Rect.intersects(onScreen(fab), onScreen(tabLabel)) || !fab.isShown)
        }
    }
}
