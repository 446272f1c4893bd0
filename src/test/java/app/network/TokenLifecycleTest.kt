/*
 * Exercises token handling through the app's Koin graph against a fresh backend. The call helper
 * turns each asynchronous RestCallback into a (response, error) pair by polling the main looper.
 * The first test follows the whole chain: syncPendingData supplies the SSO root, fetchByToken the
 * endpoints, a PKCE authorize and code exchange yield the tokens, and then a stored authorisation
 * is used, refreshed after a forced expiry and revoked at logout. The other two tests seed backend
 * state and check which error class the callback receives.
 */
package app.network

import app.auth.AuthorizationProvider
import app.car.lambdas.AuthorizationRequestCall
import app.car.lambdas.RemoteRepository
import app.car.lambdas.RestCallback
import app.push.PushNotifier
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.prirotor.app.entity.identity.IdentityInfoModel
import com.prirotor.app.entity.identity.IdentityTokenResponseModel
import com.prirotor.app.entity.info.ExtendedInfoModel
import com.prirotor.app.entity.login.LoginResponseModel
import com.prirotor.app.entity.user.UserModel
import errors.InvalidTokenException
import errors.ServiceUnavailableException
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import retrofit2.Response
import standin.BackendStandIn
import java.security.MessageDigest
import java.util.Base64

/** J6 through the app's Koin graph: a token is obtained, sent, refreshed when it expires and revoked at logout. */
@RunWith(RobolectricTestRunner::class)
class TokenLifecycleTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own backend,
     * stopped after it.
     */
    private val backend = BackendStandIn.start()

    @After
    fun stop() = backend.stop()

    /**
     * Polls for up to 15 seconds, idling the main looper between checks so callbacks posted there
     * can run. After the deadline the condition is checked once more and the test fails with
     * "timed out".
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(5) }
        assertTrue("timed out", done())
    }

    /**
     * Exactly one side of the pair is set, whichever callback method fires; if neither fires,
     * until fails first and the !! is never reached.
     */
    private fun call(start: (RestCallback) -> Unit): Pair<Response<*>?, Throwable?> {
        var answer: Pair<Response<*>?, Throwable?>? = null
        start(object : RestCallback() {
            override fun onResponse(response: Response<*>) { answer = response to null }
            override fun onError(e: Throwable) { answer = null to e }
        })
        until { answer != null }
        return answer!!
    }

    @Test
    fun tokenIsObtainedSentRefreshedAndRevoked() {
        val koin = GlobalContext.get()
        val repository = koin.get<RemoteRepository>()
        val provider = koin.get<AuthorizationProvider>()
        val info = call { repository.syncPendingData(it) }.first!!.body() as ExtendedInfoModel
        val identity = call { repository.fetchByToken(info.auth!!.getSanitizedSsoRoot(), it) }.first!!.body() as IdentityInfoModel
        // The browser's part of the sign-in: the authorize endpoint answers with a redirect holding the code.
        val verifier = "verifier-0123456789-0123456789-0123456789"
        // The challenge is the unpadded base64url form of the verifier's SHA-256 digest. A 32-byte
        // digest gives 43 characters.
        val challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        val location = OkHttpClient.Builder().followRedirects(false).build().newCall(Request.Builder().url(
            "${identity.authorizationEndpoint}?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=mobileapp://auth.result&code_challenge=$challenge&code_challenge_method=S256"
        ).build()).execute().header("Location")!!
        // The code is taken as everything after the first "code=" in the redirect.
        val request = AuthorizationRequestCall(repository, identity.tokenEndpoint, location.substringAfter("code="), verifier, "install-1")
        val tokens = call { PushNotifier(provider, koin.get<Gson>()).executeWithTokenRefresh(null, null, request, it, true) }.first!!.body() as IdentityTokenResponseModel
        // The token response is converted with the refresh-token lifetime from the discovery info
        // and stored as the current authorisation.
        provider.setCurrentAuthorization(tokens.toLoginDataModel(info.auth!!.refreshTokenLifetime), true)

        // sent: users/current answers only with a valid bearer token
        assertEquals("u-1001", (call { repository.fetchSettings(it) }.first!!.body() as UserModel).userId)

        // refreshed: an expired access token is renewed at the token endpoint before the request runs
        provider.settings.accessTokenExpiration = System.currentTimeMillis() - 1000
        // With the expiry set one second in the past, this request succeeds only if the provider
        // renews the token first; the next assertion shows that the access token changed.
        assertEquals("u-1001", (call { repository.fetchSettings(it) }.first!!.body() as UserModel).userId)
        assertNotEquals(tokens.accessToken, provider.currentAuthorization!!.accessToken)

        // revoked at logout
        var loggedOut = false
        // Logout completes asynchronously, so the test waits for its callback. Then the backend's
        // record of this refresh token must carry "revoked".
        provider.clearUserData2 { loggedOut = true }
        until { loggedOut }
        assertNull(provider.currentAuthorization)
        assertTrue(backend.state.getAsJsonObject("refreshTokens").getAsJsonObject(tokens.refreshToken).has("revoked"))
    }

    @Test
    fun aRefreshTheServerRefusesReachesItsErrorClass() {
        val koin = GlobalContext.get()
        val repository = koin.get<RemoteRepository>()
        // Seeds a refresh token for user u-1001, so a token pair is obtained without the browser
        // part of the sign-in.
        backend.state.getAsJsonObject("refreshTokens").add("r-test", JsonObject().apply { addProperty("user", "u-1001") })
        val login = call { repository.fetchAuthToken("r-test", false, it) }.first!!.body() as LoginResponseModel
        val provider = koin.get<AuthorizationProvider>()
        provider.setCurrentAuthorization(login.tokenData, true)
        // Signed out elsewhere: the refresh tokens are revoked, then the access token expires.
        backend.state.getAsJsonObject("refreshTokens").entrySet().forEach { it.value.asJsonObject.addProperty("revoked", true) }
        provider.settings.accessTokenExpiration = System.currentTimeMillis() - 1000
        // Only the error half of the pair is used. The expired access token forces a refresh, the
        // backend refuses it, and the request fails.
        val error = call { repository.fetchSettings(it) }.second
        assertTrue(error.toString(), error is InvalidTokenException)
        // The refused refresh ends the session.
        until { provider.currentAuthorization == null }
    }

    @Test
    fun aServerErrorReachesItsErrorClass() {
        // The maintenance flag makes the backend fail the request, and the callback must receive
        // ServiceUnavailableException.
        backend.state.addProperty("maintenance", true)
        val error = call { GlobalContext.get().get<RemoteRepository>().fetchSettings(it) }.second
        assertTrue(error.toString(), error is ServiceUnavailableException)
    }
}
