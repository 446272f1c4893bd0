/*
 * Holds authentication settings that Gson fills from the JSON keys of the same names, with every
 * field null when its key is absent, and derives a cleaned SSO root from the raw sso value.
 */
package com.prirotor.app.entity.info

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AuthInfoModel(
    @SerializedName("passwordRequired")
    val passwordRequired: Boolean? = null,
    @SerializedName("sso")
    val sso: String? = null,
    @SerializedName("refreshTokenLifetime")
    val refreshTokenLifetime: Long? = null
) : Serializable, Parcelable {
    // SSO root without leading/trailing slashes, or null when missing or blank
    fun getSanitizedSsoRoot(): String? {
        // The blank check runs before trimming, so "/sso/" gives "sso" but "//" gives an empty
        // string rather than null; spaces are not trimmed.
        return sso
            ?.takeIf { it.isNotBlank() }
            ?.trim('/')
    }
}
