package app.parcel

import android.os.Parcel
import java.util.Date

/** Reads of the values that the models write behind a 0/1 presence flag (see app.util.ParcelUtils). */
fun Parcel.readFlaggedLong(): Long? = if (readInt() == 0) null else readLong()

fun Parcel.readFlaggedDouble(): Double? = if (readInt() == 0) null else readDouble()

fun Parcel.readFlaggedBoolean(): Boolean? = if (readInt() == 0) null else readInt() != 0

fun Parcel.readDate(): Date? = readSerializable() as Date?
