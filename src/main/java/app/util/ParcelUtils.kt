package app.util

import android.os.Parcel
import android.os.Parcelable

/** Parcel writes of a nullable value behind a presence flag (the caller writes 0 for null). */
object ParcelUtils {
    @JvmStatic fun writeFlagAndLong(parcel: Parcel, flag: Int, value: Long) {
        parcel.writeInt(flag)
        parcel.writeLong(value)
    }

    @JvmStatic fun writeFlagAndDouble(parcel: Parcel, flag: Int, value: Double) {
        parcel.writeInt(flag)
        parcel.writeDouble(value)
    }

    @JvmStatic fun writeFlagAndBoolean(parcel: Parcel, flag: Int, value: Boolean) {
        parcel.writeInt(flag)
        parcel.writeInt(if (value) 1 else 0)
    }

    /** Writes the flag and the list size; the caller writes the items from the returned iterator. */
    @JvmStatic fun writeFlagAndSize(parcel: Parcel, flag: Int, list: Collection<*>): Iterator<*> {
        parcel.writeInt(flag)
        parcel.writeInt(list.size)
        return list.iterator()
    }

    /** Reads one item with the creator into the list and returns the next index. */
    @JvmStatic fun <T> readItems(creator: Parcelable.Creator<T>, parcel: Parcel, list: MutableList<T>, index: Int, step: Int): Int {
        list.add(creator.createFromParcel(parcel))
        return index + step
    }

    @JvmStatic fun writeFlaggedLong(parcel: Parcel, flag: Int, value: Long) = writeFlagAndLong(parcel, flag, value)

    @JvmStatic fun writeLongWithFlag(parcel: Parcel, flag: Int, value: Long) = writeFlagAndLong(parcel, flag, value)

    @JvmStatic fun beginList(parcel: Parcel, flag: Int, list: Collection<*>): Iterator<*> = writeFlagAndSize(parcel, flag, list)
}
