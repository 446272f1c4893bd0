/*
 * Rebuilds a RequirementsModel from a Parcel by reading the agreements section and then the photo
 * section. Each section is a presence flag, a size and that many items.
 */
package com.prirotor.app.entity.requirements

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

class RequirementsModelCreator : Parcelable.Creator<RequirementsModel> {
    override fun createFromParcel(parcel: Parcel): RequirementsModel {
        val agreements: ArrayList<RequirementsModel.AgreementRequirementModel>?
        if (parcel.readInt() == 0) {
            agreements = null
        } else {
            val size = parcel.readInt()
            val list = ArrayList<RequirementsModel.AgreementRequirementModel>(size)
            for (index in 0 until size) {
                list.add(RequirementsModel.AgreementRequirementModel.CREATOR.createFromParcel(parcel))
            }
            agreements = list
        }
        // Example: agreements null and one photo are parcelled as 0, 1, 1, then that item's
        // fields. The 0 yields null agreements above, and here the 1 and size 1 read one
        // PhotoRequirementModel.
        var photo: ArrayList<RequirementsModel.PhotoRequirementModel>? = null
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            val list = ArrayList<RequirementsModel.PhotoRequirementModel>(size)
            for (index in 0 until size) {
                list.add(RequirementsModel.PhotoRequirementModel.CREATOR.createFromParcel(parcel))
            }
            photo = list
        }
        return RequirementsModel(agreements, photo)
    }

    override fun newArray(size: Int): Array<RequirementsModel?> = arrayOfNulls(size)
}
