/*
 * Holds a menu entry's name and the URL read from the JSON key "link". It parcels them as two
 * strings, name first, and a null in either needs no flag.
 */
package com.prirotor.app.entity.menu

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MenuLinkModel(

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("link")
    val url: String? = null

) : Serializable, Parcelable {

    override fun toString(): String {
        return "MenuLinkModel(name=$name, url=$url)"
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MenuLinkModel> = app.puk.callbacks.ParcelableCreatorFactory(13)
    }

}
