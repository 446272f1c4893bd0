package app.login

import android.app.Dialog
import android.widget.TextView
import com.prirotor.app.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.BackendStandIn

/** J4: OpenID Connect sign-in with PKCE in a custom tab, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun startBackend() {
        backend = BackendStandIn.start()
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun signInOfANewDeviceReachesThePukScreen() {
        val app = AppFlow(backend)
        app.await("the sign-in screen") { app.destination?.takeIf { it == R.id.loginFragment } }
        val authorize = app.awaitAuthorizeUrl()
        assertEquals("S256", authorize.getQueryParameter("code_challenge_method"))
        assertEquals(43, authorize.getQueryParameter("code_challenge")!!.length)
        assertEquals("mobileapp://auth.result", authorize.getQueryParameter("redirect_uri"))
        app.browse(authorize)
        // The token exchange checked the PKCE verifier; auth/mobile asks for the PUK first.
        app.await("the PUK screen") { app.destination?.takeIf { it == R.id.pukFragment } }
        // The PUK screen asks the backend to send the SMS with the code.
        app.await("the PUK SMS") { backend.obj("device").has("pukSent").takeIf { it } }
    }

    @Test
    fun refusedSignInShowsTheLoginMessage() {
        backend.state["user"].asJsonObject.addProperty("mobileAllowed", false)
        val app = AppFlow(backend)
        app.browse(app.awaitAuthorizeUrl())
        val dialog: Dialog = app.await("the message") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals(
            app.activity.getString(R.string.login_refused_message),
            dialog.findViewById<TextView>(android.R.id.message).text.toString()
        )
        assertEquals(R.id.loginFragment, app.destination)
    }
}
