/*
 * Drives the PUK screen that follows a sign-in from the app's start. Set-up clears the static SMS
 * callback, starts a fresh backend, runs AppFlow up to the PUK screen and waits until the backend
 * records the PUK SMS as sent. Each test then feeds the screen one input: the SMS retriever's
 * broadcast and consent result, a wrong code, or a short code. It judges the outcome from the
 * backend's device object, the navigation destination and any snackbar.
 */
package app.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.prirotor.app.R
import com.prirotor.app.app.GmsSmsBroadcastReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn

/** J5: device authorisation by the SMS PUK, after a sign-in from the app's start. */
@RunWith(RobolectricTestRunner::class)
class PukTest {
    private lateinit var backend: BackendStandIn
    private lateinit var app: AppFlow

    @Before
    fun signIn() {
        // The callback is a static field and outlives a test, so it is cleared first; otherwise
        // the SMS-listener wait below could return a callback left by an earlier test before this
        // screen registers its own.
        GmsSmsBroadcastReceiver.smsCallback = null
        backend = BackendStandIn.start()
        app = AppFlow(backend)
        app.signInToPuk()
        // Tests run only after this point, so the backend's "puk" value exists when the SMS text
        // is built from it.
        app.await("the PUK SMS") { backend.obj("device").has("pukSent").takeIf { it } }
    }

    @After
    fun stopBackend() = backend.stop()

    private fun type(code: String) {
        app.activity.findViewById<EditText>(R.id.puk_input).setText(code)
    }

    /**
     * A missing "authorised" field reads as false, because of the safe call and the comparison
     * with true.
     */
    private val authorised get() = backend.obj("device")["authorised"]?.asBoolean == true

    @Test
    fun codeFromTheSmsAuthorisesTheDeviceAndOpensTheDashboard() {
        // The screen listens for the SMS once the backend has sent it.
        app.await("the SMS listener") { GmsSmsBroadcastReceiver.smsCallback }
        // The SMS retriever's broadcast, its consent screen and the message the user allowed.
        val consent = Intent("com.google.android.gms.auth.api.phone.USER_CONSENT")
        // The receiver is called directly with a SUCCESS status and the consent intent, as the
        // retriever would deliver it; the receiver is expected to launch that intent for a result.
        GmsSmsBroadcastReceiver().onReceive(app.activity, Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(Bundle().apply {
            putParcelable(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            putParcelable(SmsRetriever.EXTRA_CONSENT_INTENT, consent)
        }))
        val started = shadowOf(app.activity).nextStartedActivityForResult
        assertEquals(consent, started.intent)
        // 10008 is the request code the app's result handling is checked against here; the result
        // below is delivered with the same intent.
        assertEquals(10008, started.requestCode)
        // The PUK is embedded in a sentence, so reaching the dashboard shows that the app finds
        // the code inside the message text.
        shadowOf(app.activity).receiveResult(consent, Activity.RESULT_OK,
            Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your PUK is ${backend.state["puk"].asString}."))
        app.await("the dashboard") { app.destination?.takeIf { it == R.id.dashboardFragment } }
        assertEquals(true, authorised)
    }

    @Test
    fun wrongCodeShowsTheError() {
        // Six digits, so the code is complete and is sent, but the backend refuses it.
        type("111111")
        val snackbar = app.await("the error") { app.activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) }
        assertEquals(app.activity.getString(R.string.puk_invalid_code), snackbar.text.toString())
        assertFalse(authorised)
        assertEquals(R.id.pukFragment, app.destination)
    }

    @Test
    fun incompleteCodeIsNotSent() {
        // The field passes through empty and then a five-digit value; neither is complete, so no
        // request should leave.
        type("")
        type("48291")
        // A real-time wait with the looper running, so a request sent by mistake would have time
        // to authorise the device or raise a snackbar.
        app.settle()
        assertFalse(authorised)
        assertEquals(R.id.pukFragment, app.destination)
        assertEquals(null, app.activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text))
    }
}
