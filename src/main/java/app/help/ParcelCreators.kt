/*
 * Rebuilds state objects from a Parcel, with kind choosing the layout to read. Each branch reads
 * values strictly in sequence, so it must match the order in which the object was written, and one
 * misplaced read shifts every later field. A nullable part starts with an int flag where 0 means
 * null, and a collection follows its flag with a size and then its entries.
 */
package app.help

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import app.inspect.InspectionSnapshot
import app.login.auth.LoginUiState
import com.prirotor.app.entity.car.CarPropertiesModel
import com.prirotor.app.entity.defect.DefectModel
import com.prirotor.app.entity.info.ExtendedInfoModel
import com.prirotor.app.entity.menu.MenuLinkModel
import com.prirotor.app.entity.photo.LocalPhotoModel
import com.prirotor.app.entity.requirements.LocalAgreementModel
import com.prirotor.app.entity.requirements.RequirementsModel
import kotlinx.parcelize.parcelableCreator

// Parcel creator shared by MenuLinksState (0), InspectionSnapshot (1) and LoginUiState (other kinds).
class ParcelCreators(kind: Int) : Parcelable.Creator<Any> {
    val kind: Int

    init {
        this.kind = kind
    }

    override fun createFromParcel(parcel: Parcel): Any {
        when (this.kind) {
            // Mirrors MenuLinksState.writeToParcel: flag, size, then that many links. A flag of 0
            // restores null, not an empty list.
            0 -> {
                val menuLinks: ArrayList<MenuLinkModel>?
                if (parcel.readInt() == 0) {
                    menuLinks = null
                } else {
                    val size = parcel.readInt()
                    menuLinks = ArrayList(size)
                    for (index in 0 until size) {
                        menuLinks.add(MenuLinkModel.CREATOR.createFromParcel(parcel))
                    }
                }
                return MenuLinksState(menuLinks)
            }

            // Reads in this order: optional long, boolean, optional defect list, optional
            // requirements, optional long, photo map, agreement map, optional long, optional
            // vehicle, boolean.
            1 -> {
                val i = parcel.readInt()
                // A 0 flag skips the long entirely, so an absent value uses up only the flag.
                val firstLong = if (i == 0) null else java.lang.Long.valueOf(parcel.readLong())
                val flag = parcel.readInt()
                val defects: ArrayList<DefectModel>?
                if (parcel.readInt() == 0) {
                    defects = null
                } else {
                    val size = parcel.readInt()
                    defects = ArrayList(size)
                    for (index in 0 until size) {
                        defects.add(DefectModel.CREATOR.createFromParcel(parcel))
                    }
                }
                val requirements =
                    if (parcel.readInt() == 0) null else RequirementsModel.CREATOR.createFromParcel(
                        parcel
                    )
                val secondLong = if (parcel.readInt() == 0) null else parcel.readLong()
                val photos: HashMap<Long, LocalPhotoModel>?
                if (parcel.readInt() == 0) {
                    photos = null
                } else {
                    val size = parcel.readInt()
                    photos = HashMap(size)
                    // Each entry is a long key followed by its photo, so two entries read as size
                    // 2, key, photo, key, photo. A repeated key keeps the later photo.
                    for (index in 0 until size) {
                        photos.put(parcel.readLong(), LocalPhotoModel.CREATOR.createFromParcel(parcel))
                    }
                }
                val agreements: HashMap<Long, LocalAgreementModel>?
                if (parcel.readInt() == 0) {
                    agreements = null
                } else {
                    val size = parcel.readInt()
                    agreements = HashMap(size)
                    for (index in 0 until size) {
                        agreements.put(parcel.readLong(), LocalAgreementModel.CREATOR.createFromParcel(parcel))
                    }
                }
                val thirdLong = if (parcel.readInt() == 0) null else parcel.readLong()
                val vehicle =
                    if (parcel.readInt() == 0) null else CarPropertiesModel.CREATOR.createFromParcel(
                        parcel
                    )
                // The final boolean, read after the vehicle so that it lines up with the
                // constructor's last argument.
                val z = parcel.readInt() != 0
                return InspectionSnapshot(
                    firstLong,
                    flag != 0,
                    defects,
                    requirements,
                    secondLong,
                    photos,
                    agreements,
                    thirdLong,
                    vehicle,
                    z
                )
            }

            else -> {
                val creator = TextUtils.CHAR_SEQUENCE_CREATOR
                // Kotlin evaluates arguments left to right, so the reads run in parameter order:
                // boolean, two CharSequences, optional ExtendedInfoModel, boolean.
                return LoginUiState(
                    parcel.readInt() != 0,
                    creator.createFromParcel(parcel),
                    creator.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcelableCreator<ExtendedInfoModel>().createFromParcel(
                        parcel
                    ),
                    parcel.readInt() != 0
                )
            }
        }
    }

    /**
     * Returns an array of the concrete type for the kind. The cast to Array<Any?> holds because
     * JVM arrays are covariant.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(i: Int): Array<Any?>? {
        return when (this.kind) {
            0 -> arrayOfNulls<MenuLinksState>(i) as Array<Any?>
            1 -> arrayOfNulls<InspectionSnapshot>(i) as Array<Any?>
            else -> arrayOfNulls<LoginUiState>(i) as Array<Any?>
        }
    }
}
