package app.car.lambdas

import com.prirotor.app.entity.identity.IdentityInfoModel
import com.prirotor.app.entity.identity.IdentityTokenResponseModel

interface IdentityApi {
    /**
     * This is a form-encoded POST to a full url. devid carries the install id, and code_verifier
     * must match the challenge sent earlier.
     */
    @X7.e_2
    @X7.o_2
    fun requestToken(
        @X7.y_2 url: String,
        @X7.c_2("code") code: String,
        @X7.c_2("redirect_uri") redirectUri: String,
        @X7.c_2("client_id") clientId: String,
        @X7.c_2("code_verifier") codeVerifier: String,
        @X7.c_2("grant_type") grantType: String,
        @X7.c_2("devid") installId: String
    ): H6.J<V7.P_2<IdentityTokenResponseModel>>

    /**
     * grant_type is chosen by the caller; AuthTokenLambda passes "refresh_token".
     */
    @X7.e_2
    @X7.o_2
    fun refreshToken(
        @X7.y_2 url: String,
        @X7.c_2("refresh_token") refreshToken: String,
        @X7.c_2("client_id") clientId: String,
        @X7.c_2("grant_type") grantType: String,
        @X7.c_2("devid") installId: String
    ): H6.J<V7.P_2<IdentityTokenResponseModel>>

    @X7.f_2
    fun getIdentityInfo(@X7.y_2 url: String): H6.J<V7.P_2<IdentityInfoModel>>

    /**
     * The response has no body, so only the status shows whether revocation worked.
     */
    @X7.e_2
    @X7.o_2
    fun revokeToken(
        @X7.y_2 url: String,
        @X7.c_2("token") token: String,
        @X7.c_2("client_id") clientId: String,
        @X7.c_2("token_type_hint") tokenTypeHint: String
    ): H6.J<V7.P_2<Void>>
}
