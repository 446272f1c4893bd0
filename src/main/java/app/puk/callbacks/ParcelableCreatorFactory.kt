package app.puk.callbacks

import android.os.Parcel
import android.os.Parcelable
import app.talvevan.TalveVanState
import android.text.TextUtils
import app.car.model.CarLocation
import app.parcel.readDate
import app.parcel.readFlaggedBoolean
import app.parcel.readFlaggedDouble
import app.parcel.readFlaggedLong
import com.prirotor.app.entity.TalveVan.TripsSettingsModel
import com.prirotor.app.entity.codelist.CodeListItemModel
import com.prirotor.app.entity.driver.DriverModel
import com.prirotor.app.entity.favorites.FavoriteModel
import com.prirotor.app.entity.fuel.FuelTypeModel
import com.prirotor.app.entity.logBook.TripModel
import com.prirotor.app.entity.logBook.TripsWrapperModel
import com.prirotor.app.entity.login.LoginDataModel
import com.prirotor.app.entity.login.LoginResponseModel
import com.prirotor.app.entity.menu.MenuLinkModel
import com.prirotor.app.entity.rest.CommandBodyModel
import com.prirotor.app.entity.rest.CarEditBodyModel
import com.prirotor.app.entity.defect.DefectModel
import app.screen.defects.DefectsSavedState
import com.prirotor.app.entity.reservation.ReservationLinkModel

/**
 * The Parcelable.Creator of the app's parcelable models, one [kind] per model (the CREATOR of each
 * model names its kind). Each model is read back in the order its writeToParcel writes it.
 * Also reached as W6.IndexedParcelCreator, creators.ModelCreator and
 * com.huawei.location.lite.common.util.filedownload.b_2.
 */
class ParcelableCreatorFactory<T>(private val kind: Int) : Parcelable.Creator<T> {

    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: Parcel): T = when (kind) {
        // 2: TalveVanState
        2 -> {
            fun texts() = if (parcel.readInt() == 0) null else ArrayList<CharSequence>(List(parcel.readInt()) { TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel) })
            fun index() = if (parcel.readInt() == 0) null else parcel.readInt()
            TalveVanState(
                parcel.readFlaggedLong(), TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
                TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel), texts(), index(), texts(), index(), texts(), index(),
                if (parcel.readInt() == 0) null else TripsSettingsModel.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else List(parcel.readInt()) { CodeListItemModel.CREATOR.createFromParcel(parcel) },
                if (parcel.readInt() == 0) null else List(parcel.readInt()) { DriverModel.CREATOR.createFromParcel(parcel) },
            )
        }

        // 8: TripsSettingsModel
        8 -> TripsSettingsModel(parcel.readString(), parcel.readFlaggedLong(), parcel.readDate(), parcel.readFlaggedLong(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readFlaggedLong(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

        // 9: CarEditBodyModel
        9 -> CarEditBodyModel(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readFlaggedLong(), parcel.readString(), parcel.readFlaggedLong(), parcel.readFlaggedDouble(), parcel.readFlaggedLong(), parcel.readFlaggedDouble(), parcel.readFlaggedLong(), parcel.readFlaggedLong())

        // 10: CommandBodyModel
        10 -> CommandBodyModel(parcel.readFlaggedLong(), parcel.readString(), parcel.readFlaggedLong(), parcel.readString())

        // 11: LoginDataModel
        11 -> LoginDataModel(
            parcel.readLong(), parcel.readString(), parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readLong(), parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        )

        // 15: CodeListItemModel
        15 -> CodeListItemModel(parcel.readString(), parcel.readString())

        // 16: DefectModel
        16 -> DefectModel(parcel.readFlaggedLong(), parcel.readFlaggedLong(), parcel.readFlaggedLong(), parcel.readString(), parcel.readString(), parcel.readFlaggedBoolean(), parcel.createStringArrayList())

        // 34: ReservationLinkModel (its own kind: 8 is TripsSettingsModel's)
        34 -> ReservationLinkModel(parcel.readString(), parcel.readString(), parcel.readFlaggedLong(), if (parcel.readInt() == 0) null else parcel.readByte() != 0.toByte())

        // 17: DriverModel
        17 -> DriverModel(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

        // 19: FavoriteModel
        19 -> FavoriteModel(parcel.readLong(), parcel.readString(), parcel.readLong(), parcel.readInt() != 0)

        // 21: FuelTypeModel
        21 -> FuelTypeModel(parcel.readString(), parcel.readString(), parcel.readString())

        // 26: CarState
        26 -> app.carinfo.CarState(
            parcel.readFlagged { List(it.readInt()) { _ -> com.prirotor.app.entity.car.CarModel.CREATOR.createFromParcel(it) } },
            parcel.readFlagged { com.prirotor.app.entity.car.CarPropertiesModel.CREATOR.createFromParcel(it) },
            parcel.readParcelable(javaClass.classLoader),
            parcel.readFlagged { kotlinx.parcelize.parcelableCreator<com.prirotor.app.entity.car.CarDetailModel>().createFromParcel(it) },
            parcel.readFlagged { com.prirotor.app.entity.car.PrivateSettingModel.CREATOR.createFromParcel(it) },
            parcel.readFlagged { com.prirotor.app.entity.logBook.TripsWrapperModel.CREATOR.createFromParcel(it) },
            parcel.readFlagged { List(it.readInt()) { _ -> kotlinx.parcelize.parcelableCreator<com.prirotor.app.entity.logBook.RefuelingModel>().createFromParcel(it) } },
            parcel.readString(), parcel.readParcelable(javaClass.classLoader),
            parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0,
            parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt(),
            parcel.readInt() != 0, parcel.readInt() != 0, parcel.readString(), parcel.readInt(), parcel.readInt(),
            parcel.readFlagged { it.readInt() }, parcel.readInt() != 0
        )

        // 27: DefectsSavedState
        27 -> DefectsSavedState(parcel.readFlaggedLong(), if (parcel.readInt() == 0) null else List(parcel.readInt()) { DefectModel.CREATOR.createFromParcel(parcel) })

        // 31: ParcelableTextState
        31 -> ParcelableTextState(parcel.readInt() != 0, TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel))
        // 6: TripsWrapperModel
        6 -> TripsWrapperModel(parcel.readFlaggedDouble(), if (parcel.readInt() == 0) null else List(parcel.readInt()) { TripModel.CREATOR.createFromParcel(parcel) })

        // 12: LoginResponseModel
        12 -> LoginResponseModel(if (parcel.readInt() == 0) null else LoginDataModel.CREATOR.createFromParcel(parcel), parcel.readFlaggedLong(), parcel.readString(), parcel.readFlaggedLong(), parcel.readString(),
            if (parcel.readInt() == 0) null else HashMap<String, String>().apply { repeat(parcel.readInt()) { put(parcel.readString()!!, parcel.readString()!!) } })

        // 13: MenuLinkModel
        13 -> MenuLinkModel(parcel.readString(), parcel.readString())

        // 30: TripModel
        30 -> TripModel(parcel.readFlaggedLong(), parcel.readDate(), parcel.readDate(), parcel.readFlaggedDouble(), parcel.readFlaggedDouble(), parcel.readFlaggedDouble(), parcel.readString(), parcel.readString(),
            parcel.readParcelable(CarLocation.PlaceJson::class.java.classLoader), parcel.readParcelable(CarLocation.PlaceJson::class.java.classLoader), parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readFlaggedDouble(), parcel.readFlaggedDouble(), parcel.readFlaggedDouble(), parcel.readFlaggedLong(),
            if (parcel.readInt() == 0) null else List(parcel.readInt()) { parcel.readParcelable<CarLocation>(CarLocation::class.java.classLoader)!! },
            parcel.readFlaggedLong(), parcel.readFlaggedBoolean(), parcel.readFlaggedBoolean(), parcel.readString(), parcel.readString(), parcel.readFlaggedLong(), parcel.readString(), parcel.readFlaggedBoolean(), parcel.readString(), parcel.readFlaggedLong())

        else -> throw IllegalArgumentException("No parcelable model of kind $kind")
    } as T

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> = when (kind) {
        // 2: TalveVanState
        2 -> arrayOfNulls<TalveVanState>(size)

        // 8: TripsSettingsModel

        // 9: CarEditBodyModel
        9 -> arrayOfNulls<CarEditBodyModel>(size)

        // 10: CommandBodyModel

        // 11: LoginDataModel
        11 -> arrayOfNulls<LoginDataModel>(size)

        // 15: CodeListItemModel

        // 16: DefectModel
        16 -> arrayOfNulls<DefectModel>(size)

        // 34: ReservationLinkModel (its own kind: 8 is TripsSettingsModel's)
        34 -> arrayOfNulls<ReservationLinkModel>(size)

        // 17: DriverModel

        // 19: FavoriteModel
        19 -> arrayOfNulls<FavoriteModel>(size)

        // 21: FuelTypeModel

        // 26: CarState
        26 -> arrayOfNulls<app.carinfo.CarState>(size)

        // 27: DefectsSavedState
        27 -> arrayOfNulls<DefectsSavedState>(size)

        // 31: ParcelableTextState
        31 -> arrayOfNulls<ParcelableTextState>(size)

        else -> arrayOfNulls<Any>(size)
    } as Array<T?>
}

/** Reads a value written after a presence flag (0 = null, 1 = value follows). */
private inline fun <R> Parcel.readFlagged(read: (Parcel) -> R): R? = if (readInt() == 0) null else read(this)
