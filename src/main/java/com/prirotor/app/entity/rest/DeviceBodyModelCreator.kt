/*
 * Rebuilds a DeviceBodyModel from a parcel by reading values in the same order that
 * DeviceBodyModel.writeToParcel wrote them.
 */
package com.prirotor.app.entity.rest

import android.os.Parcel
import android.os.Parcelable

class DeviceBodyModelCreator : Parcelable.Creator<DeviceBodyModel> {
    /**
     * A platform flag of 0 restores null. Otherwise the stored name goes through valueOf, so it
     * must equal a constant name exactly.
     */
    override fun createFromParcel(parcel: Parcel): DeviceBodyModel = DeviceBodyModel(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else DeviceBodyModel.AppPlatform.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readString()
    )

    override fun newArray(size: Int): Array<DeviceBodyModel?> = Array(size) { null }
}
