/*
 * Holds an enabled flag and optional text, writes both to a Parcel, and gets its creator from a
 * shared factory.
 */
package app.puk.callbacks

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import java.io.Serializable

class ParcelableTextState(
    val enabled: Boolean,
    val text: CharSequence?,
) : Serializable, Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The flag is written as int 1 or 0 before the text, so reading must take the int first
        // and then the text.
        dest.writeInt(if (this.enabled) 1 else 0)
        TextUtils.writeToParcel(this.text, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParcelableTextState> = ParcelableCreatorFactory(31)
    }
}
