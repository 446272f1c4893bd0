/*
 * Carries a code value and its description, filled by Gson from the "value" and "desc" JSON keys,
 * and passed between Android components as a Parcelable or Serializable.
 */
package com.prirotor.app.entity.codelist

import app.puk.callbacks.ParcelableCreatorFactory
import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class CodeListItemModel(
    @field:SerializedName("value")  val value: String? = null,
    @field:SerializedName("desc")  val description: String? = null
) : Serializable, Parcelable {

    override fun toString(): String {
        return "CodeListItemModel(value=$value, description=$description)"
    }

    /**
     * Writes value, then description, and any reader of the parcel must take the two strings back
     * in this same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(value)
        out.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CodeListItemModel> = ParcelableCreatorFactory(15)
    }
}
