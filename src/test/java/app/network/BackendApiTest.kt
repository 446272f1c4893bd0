package app.network

import app.car.db.RetrofitBuilder
import app.car.lambdas.CarApi
import app.car.lambdas.IdentityApi
import com.google.gson.Gson
import app.errors.ConfirmationRequiredException
import com.prirotor.app.entity.rest.CarEditBodyModel
import com.prirotor.app.entity.rest.DeviceBodyModel
import com.prirotor.app.entity.rest.TokenBodyModel
import errors.ApiErrors
import errors.InvalidTokenException
import errors.ServiceUnavailableException
import errors.UnauthorizedException
import json.JsonConverterFactory
import kotlinx.coroutines.runBlocking
import network.ApiCallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.BackendStandIn
import java.security.MessageDigest
import java.util.Base64

/** CarApi and IdentityApi built the way ServiceDefinition builds the API client, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendApiTest {
    private val backend = BackendStandIn.start()
    private val gson = Gson()
    private var token: String? = null
    private val client = OkHttpClient.Builder().followRedirects(false)
        .addInterceptor { c -> c.proceed(c.request().newBuilder().apply { token?.let { header("Authorization", "Bearer $it") } }.build()) }.build()
    private val retrofit = RetrofitBuilder(5).apply {
        callFactory = client
        baseUrl(System.getProperty(BackendStandIn.BASE_PROPERTY)!!)
        callAdapterFactories.add(ApiCallAdapterFactory(0))
        converterFactories.add(JsonConverterFactory(gson))
    }.build()
    private val identity = retrofit.create(IdentityApi::class.java)
    private val api = retrofit.create(CarApi::class.java)

    @After
    fun stop() = backend.stop()

    @Test
    fun tokenIsObtainedRefreshedAndRevokedAtTheSignInService() = runBlocking {
        val sso = api.getExtendedInfo().await().body()!!.auth!!.getSanitizedSsoRoot()
        val info = identity.getIdentityInfo("$sso/.well-known/openid-configuration").await().body()!!
        val verifier = "verifier-0123456789-0123456789-0123456789"
        val challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        val redirect = client.newCall(Request.Builder().url("${info.authorizationEndpoint}?response_type=code&client_id=YOUR_CLIENT_ID" +
            "&redirect_uri=mobileapp://auth.result&code_challenge=$challenge&code_challenge_method=S256").build()).execute().header("Location")!!
        val code = redirect.substringAfter("code=")
        val tokens = identity.requestToken(info.tokenEndpoint!!, code, "mobileapp://auth.result", "YOUR_CLIENT_ID", verifier, "authorization_code", "install-1").await().body()!!
        token = tokens.accessToken
        assertEquals("u-1001", api.getCurrentUser().await().body()!!.userId)
        val refreshed = identity.refreshToken(info.tokenEndpoint!!, tokens.refreshToken!!, "YOUR_CLIENT_ID", "refresh_token", "install-1").await().body()!!
        assertTrue(refreshed.accessToken != tokens.accessToken)
        assertTrue(identity.revokeToken(info.revocationEndpoint!!, tokens.refreshToken!!, "YOUR_CLIENT_ID", "refresh_token").await().isSuccessful)
        val refused = identity.refreshToken(info.tokenEndpoint!!, tokens.refreshToken!!, "YOUR_CLIENT_ID", "refresh_token", "install-1").await()
        assertTrue(ApiErrors.from(refused, gson) is InvalidTokenException)
    }

    @Test
    fun writesChangeStateAndRefusalsReachTheirErrorClass() = runBlocking {
        assertTrue(ApiErrors.from(api.getCars().await(), gson) is UnauthorizedException)
        val identityTokens = backend.state.getAsJsonObject("refreshTokens").also { it.add("r-test", gson.toJsonTree(mapOf("user" to "u-1001"))) }
        token = api.loginWithToken(TokenBodyModel("r-test")).await().body()!!.tokenData!!.accessToken
        api.updateCar(1, CarEditBodyModel(parkingSpace = "P-99")).await()
        assertEquals("P-99", api.getCarDetail(1).await().body()!!.parkingSpace)
        backend.state.addProperty("maintenance", true)
        assertTrue(ApiErrors.from(api.getCars().await(), gson) is ServiceUnavailableException)
        assertTrue(identityTokens.size() > 0)
        backend.state.addProperty("maintenance", false)
        val unconfirmed = api.registerDevice(DeviceBodyModel(pushId = "push-1", userPuk = null)).await()
        assertTrue(ApiErrors.from(unconfirmed, gson) is ConfirmationRequiredException)
    }
}
