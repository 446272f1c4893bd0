/*
 * Carries a server reply that Gson fills: optional token data plus a numeric code, a message, an
 * id with a text form and a string map. writeToParcel writes these in declaration order, with a
 * 0/1 presence flag before each nullable value that is not a string.
 */
package com.prirotor.app.entity.login

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LoginResponseModel(

    @SerializedName("data")
    val tokenData: LoginDataModel? = null,

    @SerializedName("code")
    val code: Long? = null,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("id")
    val id: Long? = null,

    @SerializedName("idText")
    val idText: String? = null,

    @SerializedName("fields")
    val fields: HashMap<String, String>? = null

) : Serializable, Parcelable {
    override fun toString(): String {
        return "LoginResponseModel(" +
                "tokenData=$tokenData, " +
                "code=$code, " +
                "message=$message, " +
                "id=$id, " +
                "idText=$idText, " +
                "fields=$fields)"
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        if (tokenData == null) out.writeInt(0)
        else {
            out.writeInt(1)
            // The nested model is written inline, so its whole layout comes directly after this
            // flag.
            tokenData!!.writeToParcel(out, flags)
        }

        if (code == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeLong(code!!)
        }

        out.writeString(message)

        if (id == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeLong(id!!)
        }

        out.writeString(idText)

        // After the flag come the count and then each key and value in turn, in the map's
        // iteration order; two entries give 1, 2, k1, v1, k2, v2.
        if (fields == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(fields!!.size)
            for ((key, value) in fields!!) {
                out.writeString(key)
                out.writeString(value)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginResponseModel> = app.puk.callbacks.ParcelableCreatorFactory(12)
    }
}
