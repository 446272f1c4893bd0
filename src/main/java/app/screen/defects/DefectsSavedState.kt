/*
 * Holds the defects screen's car id and loaded defects so they survive recreation. Each nullable
 * field goes into a Parcel as a flag followed by its data. Reading it back goes through CREATOR.
 */
package app.screen.defects

import android.os.Parcel
import android.os.Parcelable
import app.util.ParcelUtils
import app.puk.callbacks.ParcelableCreatorFactory
import com.prirotor.app.entity.defect.DefectModel
import java.io.Serializable

class DefectsSavedState(val carId: Long?, val defects: List<DefectModel>?) : Serializable, Parcelable {
	override fun describeContents() = 0

	override fun writeToParcel(dest: Parcel, flags: Int) {
		// A leading 0 marks a null value
		val carId = this.carId
		if (carId == null) {
			dest.writeInt(0)
		} else {
			ParcelUtils.writeFlagAndLong(dest, 1, carId)
		}
		val defects = this.defects
		if (defects == null) {
			dest.writeInt(0)
		} else {
			// Each defect in the list returned by writeFlagAndSize writes itself into the same
			// parcel, so the reader must take them back in this order.
			for (defect in ParcelUtils.writeFlagAndSize(dest, 1, defects)) (defect as DefectModel).writeToParcel(dest, flags)
		}
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<DefectsSavedState> = ParcelableCreatorFactory(27)
	}
}
