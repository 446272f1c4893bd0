/*
 * Holds a token endpoint's JSON reply as parsed by Gson, with nullable fields so that missing keys
 * stay null, and converts it into the app's LoginDataModel.
 */
package com.prirotor.app.entity.identity

import com.google.gson.annotations.SerializedName

import android.os.Parcelable

import com.prirotor.app.entity.login.LoginDataModel

import java.io.Serializable

import kotlinx.parcelize.Parcelize

@Parcelize
class IdentityTokenResponseModel (
    @SerializedName("id_token") val idToken: String? = null,
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("expires_in") val expiresIn: Long? = null,
    @SerializedName("token_type") val tokenType: String? = null,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("scope") val scope: String? = null
) : Serializable, Parcelable {
    /**
     * expires_in is copied unchanged as the access-token lifetime; the reply carries no
     * refresh-token lifetime, so the caller supplies it or it stays null, and identityLogin is
     * always true.
     */
    fun toLoginDataModel(refreshTokenValidity: Long? = null): LoginDataModel {
        return LoginDataModel(
            accessToken = accessToken,
            refreshToken = refreshToken,
            accessTokenExpiresInSeconds = expiresIn,
            refreshTokenExpiresInSeconds = refreshTokenValidity,
            identityLogin = true
        )
    }

    /**
     * Prints all six properties, nulls included.
     */
    override fun toString(): String {
        return "IdentityTokenResponseModel(idToken=$idToken, accessToken=$accessToken, expiresIn=$expiresIn, " +
            "tokenType=$tokenType, refreshToken=$refreshToken, scope=$scope)"
    }
}
