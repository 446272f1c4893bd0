package app.login.auth

import android.os.Parcel
import android.os.Parcelable
import app.help.ParcelCreators
import com.prirotor.app.entity.info.ExtendedInfoModel
import java.io.Serializable

/**
 * Small holder for saving the login screen state so we can
 * restore email/password (and basic flags) when the view is recreated.
 */
class LoginUiState(
    val loading: Boolean,
    val email: CharSequence?,
    val password: CharSequence?,
    val extendedInfo: ExtendedInfoModel?,
    val demoMode: Boolean
) : Serializable, Parcelable {
    override fun describeContents(): Int = 0
    /**
     * Field order is the parcel format. The creator must read loading, email, password, the
     * extendedInfo flag and its data, then demoMode, in this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (loading) 1 else 0)
        // Use TextUtils writeToParcel(CharSequence, Parcel, int) to correctly handle null/CharSequence
        android.text.TextUtils.writeToParcel(email, dest, flags)
        android.text.TextUtils.writeToParcel(password, dest, flags)
        // A 0/1 flag comes before extendedInfo so that a null value survives the round trip.
        if (extendedInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            extendedInfo.writeToParcel(dest, flags)
        }
        dest.writeInt(if (demoMode) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreators(2)
    }
}
