package app.login

import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.os.Looper
import com.prirotor.app.R
import com.prirotor.app.app.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.BackendStandIn
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * The app from its start (launcher intent of MainActivity) against the backend stand-in, with the
 * browser's part played here: the custom tab's authorize URL is followed at the stand-in and its
 * redirect handed back to the activity.
 */
class AppFlow(val backend: BackendStandIn) {
    init {
        // A new process in each test: the app's database singleton of an earlier test is dropped.
        com.prirotor.app.repository.AppDatabase.instance = null
    }

    val controller: ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
    val activity: MainActivity get() = controller.get()
    val destination: Int? get() = activity.navController.currentDestination?.id

    /** Runs the main looper (and its clock) until [value] gives non-null; REST answers come on other threads. */
    fun <T> await(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            value()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what (on ${activity.navController.currentDestination?.label ?: destination})")
            Thread.sleep(10)
        }
    }

    /** Lets answers that might still come arrive (a short real-time wait with the looper running). */
    fun settle(millis: Long = 600) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** The sign-in screen opens the authorize URL in a custom tab; returns that URL. */
    fun awaitAuthorizeUrl(): Uri = await("the custom tab") {
        shadowOf(activity).nextStartedActivity?.data?.takeIf { it.path?.endsWith("connect/authorize") == true }
    }

    /** The browser: the stand-in signs the user in and redirects; the redirect reaches onNewIntent. */
    fun browse(authorize: Uri) {
        val connection = URL(authorize.toString()).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        val location = connection.getHeaderField("Location")
        connection.disconnect()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(location)))
    }

    /** Sign-in from the start up to the PUK screen. */
    fun signInToPuk() {
        await("the sign-in screen") { destination?.takeIf { it == R.id.loginFragment } }
        browse(awaitAuthorizeUrl())
        await("the PUK screen") { destination?.takeIf { it == R.id.pukFragment } }
    }

    /** Sign-in from the start through the PUK (typed as the SMS gives it) to the dashboard. */
    fun signInToDashboard() {
        signInToPuk()
        await("the PUK SMS") { backend.obj("device").has("pukSent").takeIf { it } }
        activity.findViewById<EditText>(R.id.puk_input).setText(backend.state["puk"].asString)
        await("the dashboard") { destination?.takeIf { it == R.id.dashboardFragment } }
    }
}
