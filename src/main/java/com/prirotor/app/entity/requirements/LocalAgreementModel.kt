package com.prirotor.app.entity.requirements

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** An inspection agreement as the driver answered it on this phone: accepted or not. */
class LocalAgreementModel(val accepted: Boolean) : Serializable, Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.writeInt(if (accepted) 1 else 0)

    override fun toString() = "LocalAgreementModel(accepted=$accepted)"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LocalAgreementModel> {
            override fun createFromParcel(parcel: Parcel) = LocalAgreementModel(parcel.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<LocalAgreementModel>(size)
        }
    }
}
