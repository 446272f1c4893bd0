package com.prirotor.app.entity.rest

import android.os.Parcel
import android.os.Parcelable
import app.parcel.readDate
import app.parcel.readFlaggedLong

/** The Parcelable.Creator of the REST request bodies, one [kind] per body, read in writeToParcel's order. */
class RestBodyCreator(private val kind: Int) : Parcelable.Creator<Any> {
    override fun createFromParcel(parcel: Parcel): Any = when (kind) {
        11 -> InspectionBodyModel(parcel.readFlaggedLong(), if (parcel.readInt() == 0) null else List(parcel.readInt()) { parcel.readLong() })
        12 -> LoginBodyModel(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
        13 -> NotificationIdBodyModel(parcel.readString())
        14 -> SubscriptionBodyModel(parcel.createStringArrayList())
        15 -> TokenBodyModel(parcel.readString()!!, parcel.readString())
        else -> TripSettingBodyModel(parcel.readString(), parcel.readString(), parcel.readFlaggedLong(), parcel.readDate())
    }

    override fun newArray(size: Int): Array<Any?> = arrayOfNulls(size)
}
