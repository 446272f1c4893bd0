/*
 * Keeps a login token set in nullable, mutable fields that Gson fills from the annotated JSON
 * keys, ready for Java serialization or a Parcel. The two merge methods each return a new instance
 * built from this model and another, and differ only in which side wins when both hold a value.
 * writeToParcel writes the fields in a fixed order, with an int presence flag before each nullable
 * number or boolean.
 */
package com.prirotor.app.entity.login

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LoginDataModel(

    var id: Long = 1,

    @SerializedName("userGuid")
    var userGuid: String? = null,

    @SerializedName("accessToken")
    var accessToken: String? = null,

    @SerializedName("accessTokenExpiresIn")
    var accessTokenExpiresInSeconds: Long? = null,

    @SerializedName("refreshToken")
    var refreshToken: String? = null,

    @SerializedName("refreshTokenExpiresIn")
    var refreshTokenExpiresInSeconds: Long? = null,

    @SerializedName("identityLogin")
    var identityLogin: Boolean? = null

) : Serializable, Parcelable {

    /**
     * Returns a merged copy that keeps this model's non-null values and takes the missing ones from [source].
     */
    fun fillGapsFrom(source: LoginDataModel?): LoginDataModel {
        // A null source returns this same instance rather than a copy.
        if (source == null) return this
        return LoginDataModel(
            userGuid = this.userGuid ?: source.userGuid,
            accessToken = this.accessToken ?: source.accessToken,
            accessTokenExpiresInSeconds = this.accessTokenExpiresInSeconds ?: source.accessTokenExpiresInSeconds,
            refreshToken = this.refreshToken ?: source.refreshToken,
            refreshTokenExpiresInSeconds = this.refreshTokenExpiresInSeconds ?: source.refreshTokenExpiresInSeconds,
            identityLogin = this.identityLogin ?: source.identityLogin
        )
    }

    /**
     * Reverse precedence to fillGapsFrom: source's non-null values win, so if source has
     * accessToken "b" and no refreshToken, the result has "b" and this model's refreshToken.
     */
    fun updateWith(source: LoginDataModel?): LoginDataModel {
        if (source == null) return this

        return LoginDataModel(
            userGuid = source.userGuid ?: userGuid,
            accessToken = source.accessToken ?: accessToken,
            accessTokenExpiresInSeconds = source.accessTokenExpiresInSeconds ?: accessTokenExpiresInSeconds,
            refreshToken = source.refreshToken ?: refreshToken,
            refreshTokenExpiresInSeconds = source.refreshTokenExpiresInSeconds ?: refreshTokenExpiresInSeconds,
            identityLogin = source.identityLogin ?: identityLogin
        )
    }
    override fun toString(): String {
        return "LoginDataModel(" +
                "id=$id, " +
                "userGuid=$userGuid, " +
                "accessToken=$accessToken, " +
                "accessTokenExpiresInSeconds=$accessTokenExpiresInSeconds, " +
                "refreshToken=$refreshToken, " +
                "refreshTokenExpiresInSeconds=$refreshTokenExpiresInSeconds, " +
                "identityLogin=$identityLogin)"
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)

        out.writeString(userGuid)

        out.writeString(accessToken)

        // A 0 flag means absent, and a 1 flag is followed by the long. Strings skip the flag
        // because writeString accepts null. The reader must follow this exact order.
        if (accessTokenExpiresInSeconds == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeLong(accessTokenExpiresInSeconds!!)
        }

        out.writeString(refreshToken)

        if (refreshTokenExpiresInSeconds == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeLong(refreshTokenExpiresInSeconds!!)
        }

        // False writes 1 then 0, true writes 1 then 1, and null writes only 0.
        if (identityLogin == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(if (identityLogin!!) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginDataModel> = app.puk.callbacks.ParcelableCreatorFactory(11)
    }
}
