/*
 * Models required agreements and photos, read from JSON through Gson keys and carried between
 * Android components as hand-written Parcelables. Each nested class writes a presence flag for its
 * nullable Long id and then its strings, and its CREATOR reads them back in the same order. The
 * outer model writes each list as a presence flag, a size and the items inline, and
 * RequirementsModelCreator reverses that, so both sides must change together.
 */
package com.prirotor.app.entity.requirements

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RequirementsModel(
    @SerializedName("agreements") val agreements: List<AgreementRequirementModel>? = null,
    @SerializedName("photo") val photo: List<PhotoRequirementModel>? = null
) : Serializable, Parcelable {
    class AgreementRequirementModel(
        @SerializedName("id") val id: Long? = null,
        @SerializedName("text") val text: String? = null
    ) : Serializable, Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AgreementRequirementModel> =
                object : Parcelable.Creator<AgreementRequirementModel> {
                    override fun createFromParcel(parcel: Parcel): AgreementRequirementModel =
                        AgreementRequirementModel(
                            if (parcel.readInt() == 0) null else parcel.readLong(),
                            parcel.readString()
                        )

                    override fun newArray(size: Int): Array<AgreementRequirementModel?> = arrayOfNulls(size)
                }
        }

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            val id = id
            // 0 marks a missing id, 1 is followed by the value
            if (id == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeLong(id)
            }
            // writeString accepts null, so text needs no flag of its own.
            out.writeString(text)
        }
    }

    class PhotoRequirementModel(
        @SerializedName("id") val id: Long? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("description") val description: String? = null
    ) : Serializable, Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PhotoRequirementModel> =
                object : Parcelable.Creator<PhotoRequirementModel> {
                    override fun createFromParcel(parcel: Parcel): PhotoRequirementModel =
                        PhotoRequirementModel(
                            if (parcel.readInt() == 0) null else parcel.readLong(),
                            parcel.readString(),
                            parcel.readString()
                        )

                    override fun newArray(size: Int): Array<PhotoRequirementModel?> = arrayOfNulls(size)
                }
        }

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            val id = id
            // 0 marks a missing id, 1 is followed by the value
            if (id == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeLong(id)
            }
            out.writeString(name)
            out.writeString(description)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequirementsModel> = RequirementsModelCreator()
    }

    override fun describeContents() = 0

    /**
     * Items go through their own writeToParcel with no per-item marker, so the reader relies on
     * the size to know how many to read. An empty list writes 1 and then 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        val agreements = agreements
        // 0 marks a missing list, 1 is followed by the size and the items
        if (agreements == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(agreements.size)
            for (agreement in agreements) {
                agreement.writeToParcel(out, flags)
            }
        }
        // The photo list follows the agreements using the same flag, size and items scheme, so it
        // must stay second.
        val photo = photo
        if (photo == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(photo.size)
            for (requirement in photo) {
                requirement.writeToParcel(out, flags)
            }
        }
    }
}
