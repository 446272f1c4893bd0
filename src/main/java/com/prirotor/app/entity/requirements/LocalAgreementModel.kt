package com.prirotor.app.entity.requirements

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** The answer given on the device to one agreement of an inspection, kept across re-creation. */
class LocalAgreementModel(val accepted: Boolean) : Serializable, Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (accepted) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LocalAgreementModel> = object : Parcelable.Creator<LocalAgreementModel> {
            override fun createFromParcel(parcel: Parcel) = LocalAgreementModel(parcel.readInt() != 0)
            override fun newArray(size: Int) = arrayOfNulls<LocalAgreementModel>(size)
        }
    }
}
