/*
 * Holds one inspection's saved state as read-only fields: the car and its properties, defects,
 * requirements, and the locally kept photos and agreements keyed by Long. It can travel through
 * Java serialization and through an Android Parcel. writeToParcel flattens the fields in a fixed
 * order with presence flags and counts. CREATOR is the object Android uses to rebuild the
 * snapshot, so the read side has to walk exactly the same order.
 */
package app.inspect

import android.os.Parcel
import android.os.Parcelable
import com.prirotor.app.entity.car.CarPropertiesModel
import com.prirotor.app.entity.defect.DefectModel
import com.prirotor.app.entity.photo.LocalPhotoModel
import com.prirotor.app.entity.requirements.LocalAgreementModel
import com.prirotor.app.entity.requirements.RequirementsModel
import app.help.ParcelCreators
import java.io.Serializable

public class InspectionSnapshot(
    inspectionId: Long?,
    isComplete: Boolean,
    defects: List<DefectModel>?,
    requirements: RequirementsModel?,
    requirementsId: Long?,
    photos: HashMap<Long, LocalPhotoModel>?,
    agreements: HashMap<Long, LocalAgreementModel>?,
    carId: Long?,
    carProperties: CarPropertiesModel?,
    isSynced: Boolean,
) : Serializable, Parcelable {
    /**
     * The init block stores the caller's map references, so later changes the caller makes to
     * these maps show up in the snapshot.
     */
    public val agreements: HashMap<Long, LocalAgreementModel>?

    public val carId: Long?

    public val carProperties: CarPropertiesModel?

    public val defects: List<DefectModel>?

    public val inspectionId: Long?

    public val isComplete: Boolean

    public val isSynced: Boolean

    public val photos: HashMap<Long, LocalPhotoModel>?

    public val requirements: RequirementsModel?

    public val requirementsId: Long?

    init {
        this.inspectionId = inspectionId
        this.isComplete = isComplete
        this.defects = defects
        this.requirements = requirements
        this.requirementsId = requirementsId
        this.photos = photos
        this.agreements = agreements
        this.carId = carId
        this.carProperties = carProperties
        this.isSynced = isSynced
    }

    public override fun describeContents(): Int = 0

    // Each nullable value is preceded by a 0/1 presence flag
    public override fun writeToParcel(out: Parcel, flags: Int) {
        // For example, an inspectionId of 42 is written as the int 1 followed by the long 42, and
        // a null id as the single int 0.
        if (this.inspectionId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(this.inspectionId)
        }
        // Booleans are stored as 1 or 0 and carry no presence flag, since they cannot be null.
        out.writeInt(if (this.isComplete) 1 else 0)
        if (this.defects == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // A list is written as the flag, the element count, then each DefectModel in order; an
            // empty list writes 1 then 0, which stays distinct from null, a lone 0.
            out.writeInt(this.defects.size)
            val __iterator = this.defects.iterator()
            while (__iterator.hasNext()) {
                val _item = __iterator.next()
                _item.writeToParcel(out, flags)
            }
        }
        if (this.requirements == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.requirements.writeToParcel(out, flags)
        }
        if (this.requirementsId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(this.requirementsId)
        }
        if (this.photos == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(this.photos.size)
            // Each entry is a long key followed by the value's own parcel data; HashMap iteration
            // order is not fixed, so only the key ties each value to its id.
            for ((_k, _v) in this.photos.entries) {
                out.writeLong(_k)
                _v.writeToParcel(out, flags)
            }
        }
        if (this.agreements == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(this.agreements.size)
            for ((_k, _v) in this.agreements.entries) {
                out.writeLong(_k)
                _v.writeToParcel(out, flags)
            }
        }
        if (this.carId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(this.carId)
        }
        if (this.carProperties == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.carProperties.writeToParcel(out, flags)
        }
        // isSynced is written last, so it has to be read last.
        out.writeInt(if (this.isSynced) 1 else 0)
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<InspectionSnapshot> = ParcelCreators(1) as Parcelable.Creator<InspectionSnapshot>
    }
}
