/*
 * Saved form of the help screen's menu links, carried through a Parcel or through Java
 * serialization.
 */
package app.help

import android.os.Parcel
import android.os.Parcelable
import com.prirotor.app.entity.menu.MenuLinkModel
import java.io.Serializable

class MenuLinksState(@JvmField val menuLinks: List<MenuLinkModel>?) : Serializable, Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Layout: an int 0 for null; otherwise 1, the size, then each link in order. ParcelCreators
     * kind 0 reads exactly this, so two links are written as 1, 2, link, link.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val list = this.menuLinks
        if (list == null) {
            parcel.writeInt(0)
            return
        }
        parcel.writeInt(1)
        parcel.writeInt(list.size)
        val it = list.iterator()
        while (it.hasNext()) {
            it.next().writeToParcel(parcel, flags)
        }
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<MenuLinksState> =
            ParcelCreators(0) as Parcelable.Creator<MenuLinksState>
    }
}
