/*
 * Retrofit interface for the sign-in service: each call takes its full endpoint through @Url, so
 * one client can reach any host, and returns a Deferred response that the caller awaits.
 */
package app.car.lambdas

import com.prirotor.app.entity.identity.IdentityInfoModel
import com.prirotor.app.entity.identity.IdentityTokenResponseModel
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.GET
import retrofit2.http.Url
import retrofit2.http.Field

interface IdentityApi {
    /**
     * Form-encoded authorization-code exchange; code, redirect_uri and code_verifier are OAuth 2.0
     * PKCE token-request fields, and the install id is added as devid.
     */
    @FormUrlEncoded
    @POST
    fun requestToken(
        @Url url: String,
        @Field("code") code: String,
        @Field("redirect_uri") redirectUri: String,
        @Field("client_id") clientId: String,
        @Field("code_verifier") codeVerifier: String,
        @Field("grant_type") grantType: String,
        @Field("devid") installId: String
    ): Deferred<Response<IdentityTokenResponseModel>>

    @FormUrlEncoded
    @POST
    fun refreshToken(
        @Url url: String,
        @Field("refresh_token") refreshToken: String,
        @Field("client_id") clientId: String,
        @Field("grant_type") grantType: String,
        @Field("devid") installId: String
    ): Deferred<Response<IdentityTokenResponseModel>>

    @GET
    fun getIdentityInfo(@Url url: String): Deferred<Response<IdentityInfoModel>>

    /**
     * Response<Void> carries no body, so callers can judge the outcome only by its status.
     */
    @FormUrlEncoded
    @POST
    fun revokeToken(
        @Url url: String,
        @Field("token") token: String,
        @Field("client_id") clientId: String,
        @Field("token_type_hint") tokenTypeHint: String
    ): Deferred<Response<Void>>
}
