/*
 * Holds one user's fields as nullable values that Gson fills from the JSON keys named in the
 * annotations, and passes them between Android components through a Parcel. writeToParcel and
 * CREATOR.createFromParcel must keep the same field order and the same flag layout, or values read
 * back land in the wrong fields.
 */
package com.prirotor.app.entity.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserModel(
    @SerializedName("userId")
    val userId: String? = null,
    @SerializedName("fullName")
    val fullName: String? = null,
    @SerializedName("status")
    val status: Long? = null,
    @SerializedName("requirePuk")
    val requirePuk: Boolean? = null,
    @SerializedName("hasReservation")
    val hasReservation: Boolean? = null,
    @SerializedName("userSystemType")
    val userSystemType: Long? = null
) : Serializable, Parcelable {

    // Each nullable value is preceded by a presence flag (0 = null, 1 = value follows).
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Strings are written without a flag, because writeString accepts null and readString
        // gives it back.
        out.writeString(userId)
        out.writeString(fullName)
        if (status == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(status)
        }
        if (requirePuk == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // A Boolean takes two ints: the flag, then 1 for true or 0 for false, so requirePuk =
            // false writes 1, 0.
            out.writeInt(if (requirePuk) 1 else 0)
        }
        if (hasReservation == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (hasReservation) 1 else 0)
        }
        if (userSystemType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(userSystemType)
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserModel> {
        override fun createFromParcel(parcel: Parcel): UserModel {
            // The arguments are read by position in the exact write order: userId, fullName,
            // status, requirePuk, hasReservation, userSystemType.
            return UserModel(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        /**
         * Returns size empty slots for the Parcel to fill when it reads an array of this type.
         */
        override fun newArray(size: Int): Array<UserModel?> {
            return arrayOfNulls(size)
        }
    }
}
