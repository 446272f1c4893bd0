/*
 * Holds an identity provider's discovery metadata as parsed by Gson, each @SerializedName key
 * being an OpenID Connect discovery field such as token_endpoint or scopes_supported. Every
 * property is nullable and defaults to null, so a key missing from the JSON leaves its property
 * null instead of failing the parse. Parcelable and Serializable let one parsed instance be passed
 * between Android components or stored. toString gives a readable dump because a plain class has
 * none of its own.
 */
package com.prirotor.app.entity.identity

import com.google.gson.annotations.SerializedName

import android.os.Parcelable

import java.io.Serializable

import kotlinx.parcelize.Parcelize

@Parcelize
class IdentityInfoModel (
    @SerializedName("issuer") val issuer: String? = null,
    @SerializedName("jwks_uri") val jwksUri: String? = null,
    @SerializedName("authorization_endpoint") val authorizationEndpoint: String? = null,
    @SerializedName("token_endpoint") val tokenEndpoint: String? = null,
    @SerializedName("userinfo_endpoint") val userInfoEndpoint: String? = null,
    @SerializedName("end_session_endpoint") val endSessionEndpoint: String? = null,
    @SerializedName("check_session_iframe") val checkSessionIframe: String? = null,
    @SerializedName("revocation_endpoint") val revocationEndpoint: String? = null,
    @SerializedName("introspection_endpoint") val introspectionEndpoint: String? = null,
    @SerializedName("device_authorization_endpoint") val deviceAuthorizationEndpoint: String? = null,
    @SerializedName("frontchannel_logout_supported") val frontchannelLogoutSupported: Boolean? = null,
    @SerializedName("frontchannel_logout_session_supported") val frontchannelLogoutSessionSupported: Boolean? = null,
    @SerializedName("backchannel_logout_supported") val backchannelLogoutSupported: Boolean? = null,
    @SerializedName("backchannel_logout_session_supported") val backchannelLogoutSessionSupported: Boolean? = null,
    @SerializedName("scopes_supported") val scopesSupported: List<String>? = null,
    @SerializedName("claims_supported") val claimsSupported: List<String>? = null,
    @SerializedName("grant_types_supported") val grantTypesSupported: List<String>? = null,
    @SerializedName("response_types_supported") val responseTypesSupported: List<String>? = null,
    @SerializedName("response_modes_supported") val responseModesSupported: List<String>? = null,
    @SerializedName("token_endpoint_auth_methods_supported") val tokenEndpointAuthMethodsSupported: List<String>? = null,
    @SerializedName("id_token_signing_alg_values_supported") val idTokenSigningAlgValuesSupported: List<String>? = null,
    @SerializedName("subject_types_supported") val subjectTypesSupported: List<String>? = null,
    @SerializedName("code_challenge_methods_supported") val codeChallengeMethodsSupported: List<String>? = null,
    @SerializedName("request_parameter_supported") val requestParameterSupported: Boolean? = null,
): Serializable, Parcelable {
    // Written by hand because a plain class would otherwise print only its class name and hash
    // code; any property added to the constructor must also be added here, in the same order.
    override fun toString(): String {
        // Null values print as the text null and lists print through List.toString, so
        // scopes_supported holding openid and profile appears as scopesSupported=[openid,
        // profile].
        return "IdentityInfoModel(issuer=$issuer, jwksUri=$jwksUri, authorizationEndpoint=$authorizationEndpoint, " +
            "tokenEndpoint=$tokenEndpoint, userInfoEndpoint=$userInfoEndpoint, endSessionEndpoint=$endSessionEndpoint, " +
            "checkSessionIframe=$checkSessionIframe, revocationEndpoint=$revocationEndpoint, " +
            "introspectionEndpoint=$introspectionEndpoint, deviceAuthorizationEndpoint=$deviceAuthorizationEndpoint, " +
            "frontchannelLogoutSupported=$frontchannelLogoutSupported, " +
            "frontchannelLogoutSessionSupported=$frontchannelLogoutSessionSupported, " +
            "backchannelLogoutSupported=$backchannelLogoutSupported, " +
            "backchannelLogoutSessionSupported=$backchannelLogoutSessionSupported, scopesSupported=$scopesSupported, " +
            "claimsSupported=$claimsSupported, grantTypesSupported=$grantTypesSupported, " +
            "responseTypesSupported=$responseTypesSupported, responseModesSupported=$responseModesSupported, " +
            "tokenEndpointAuthMethodsSupported=$tokenEndpointAuthMethodsSupported, " +
            "idTokenSigningAlgValuesSupported=$idTokenSigningAlgValuesSupported, " +
            "subjectTypesSupported=$subjectTypesSupported, codeChallengeMethodsSupported=$codeChallengeMethodsSupported, " +
            "requestParameterSupported=$requestParameterSupported)"
    }
}
