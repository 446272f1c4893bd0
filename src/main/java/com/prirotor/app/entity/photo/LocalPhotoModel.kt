/*
 * Holds a photo's status and optional Uri as a Parcelable. writeToParcel writes the status name
 * and then the Uri, and CREATOR reads them back in that same order.
 */
package com.prirotor.app.entity.photo

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class LocalPhotoModel(
    var status: PhotoView.PhotoStatus,
    val uri: Uri?
) : Serializable, Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LocalPhotoModel> = object : Parcelable.Creator<LocalPhotoModel> {
            override fun createFromParcel(parcel: Parcel): LocalPhotoModel =
                LocalPhotoModel(
                    PhotoView.PhotoStatus.valueOf(parcel.readString()!!),
                    parcel.readParcelable<Uri>(LocalPhotoModel::class.java.classLoader)
                )

            override fun newArray(size: Int): Array<LocalPhotoModel?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status.name)
        out.writeParcelable(uri, flags)
    }
}
