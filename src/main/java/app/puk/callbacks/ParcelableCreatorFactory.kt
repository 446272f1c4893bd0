package app.puk.callbacks

import android.os.Parcel
import android.os.Parcelable
import com.prirotor.app.entity.favorites.FavoriteModel
import com.prirotor.app.entity.login.LoginDataModel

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

        // 8: TripsSettingsModel

        // 9: CarEditBodyModel

        // 10: CommandBodyModel

        // 11: LoginDataModel
        11 -> LoginDataModel(
            parcel.readLong(), parcel.readString(), parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readLong(), parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        )

        // 15: CodeListItemModel

        // 16: DefectModel

        // 17: DriverModel

        // 19: FavoriteModel
        19 -> FavoriteModel(parcel.readLong(), parcel.readString()!!, parcel.readLong(), parcel.readInt() != 0)

        // 21: FuelTypeModel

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

        else -> throw IllegalArgumentException("No parcelable model of kind $kind")
    } as T

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> = when (kind) {
        // 2: TalveVanState

        // 8: TripsSettingsModel

        // 9: CarEditBodyModel

        // 10: CommandBodyModel

        // 11: LoginDataModel
        11 -> arrayOfNulls<LoginDataModel>(size)

        // 15: CodeListItemModel

        // 16: DefectModel

        // 17: DriverModel

        // 19: FavoriteModel
        19 -> arrayOfNulls<FavoriteModel>(size)

        // 21: FuelTypeModel

        // 26: CarState
        26 -> arrayOfNulls<app.carinfo.CarState>(size)

        // 27: DefectsSavedState

        else -> arrayOfNulls<Any>(size)
    } as Array<T?>
}

/** Reads a value written after a presence flag (0 = null, 1 = value follows). */
private inline fun <R> Parcel.readFlagged(read: (Parcel) -> R): R? = if (readInt() == 0) null else read(this)
