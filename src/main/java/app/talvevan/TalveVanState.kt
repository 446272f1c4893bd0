/*
 * Holds the trip settings dialog's form data: trip id, purpose and note texts, three label lists
 * with their selected indexes, and the loaded settings, cargo centers and drivers. writeToParcel
 * writes these fields in a fixed order, and the shared ParcelableCreatorFactory(2) creator reads
 * them back.
 */
package app.talvevan

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.prirotor.app.entity.TalveVan.TripsSettingsModel
import com.prirotor.app.entity.codelist.CodeListItemModel
import com.prirotor.app.entity.driver.DriverModel
import app.puk.callbacks.ParcelableCreatorFactory
import java.io.Serializable

class TalveVanState(
    val tripId: Long?,
    val purpose: CharSequence?,
    val notes: CharSequence?,
    val driverLabels: ArrayList<CharSequence>?,
    val driverIndex: Int?,
    val cargoCenterLabels: ArrayList<CharSequence>?,
    val cargoCenterIndex: Int?,
    val driverNames: ArrayList<CharSequence>?,
    val driverNameIndex: Int?,
    val settings: TripsSettingsModel?,
    val cargoCenters: List<CodeListItemModel>?,
    val drivers: List<DriverModel>?,
) : Serializable, Parcelable {

    @Suppress("NESTED_CLASS_IN_EXTERNAL_INTERFACE")
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcel looks for a
         * creator.
         */
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<TalveVanState> = ParcelableCreatorFactory(2)
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Each nullable non-text field is preceded by an int flag: 0 alone for null, or 1 followed
        // by the value.
        if (tripId == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeLong(tripId)
        }
        // TextUtils.writeToParcel records null itself, so the text fields get no flag.
        TextUtils.writeToParcel(purpose, out, flags)
        TextUtils.writeToParcel(notes, out, flags)
        // Lists are written as flag, size, then each item; for example, two labels give 1, 2,
        // label, label.
        if (driverLabels == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(driverLabels.size)
            for (e in driverLabels) TextUtils.writeToParcel(e, out, flags)
        }
        if (driverIndex == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(driverIndex)
        }
        if (cargoCenterLabels == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(cargoCenterLabels.size)
            for (e in cargoCenterLabels) TextUtils.writeToParcel(e, out, flags)
        }
        if (cargoCenterIndex == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(cargoCenterIndex)
        }
        if (driverNames == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(driverNames.size)
            for (e in driverNames) TextUtils.writeToParcel(e, out, flags)
        }
        if (driverNameIndex == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(driverNameIndex)
        }
        // The settings and the list items write themselves, so the reader must call each type's
        // own reading in this exact order.
        if (settings == null) out.writeInt(0) else {
            out.writeInt(1)
            settings.writeToParcel(out, flags)
        }
        if (cargoCenters == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(cargoCenters.size)
            for (e in cargoCenters) e.writeToParcel(out, flags)
        }
        if (drivers == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(drivers.size)
            for (e in drivers) e.writeToParcel(out, flags)
        }
    }
}
