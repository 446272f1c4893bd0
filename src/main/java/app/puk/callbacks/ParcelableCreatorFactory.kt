package app.puk.callbacks

import android.os.Parcel
import android.os.Parcelable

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

        // 15: CodeListItemModel

        // 16: DefectModel

        // 17: DriverModel

        // 19: FavoriteModel

        // 21: FuelTypeModel

        // 26: CarState

        // 27: DefectsSavedState

        else -> throw IllegalArgumentException("No parcelable model of kind $kind")
    } as T

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> = when (kind) {
        // 2: TalveVanState

        // 8: TripsSettingsModel

        // 9: CarEditBodyModel

        // 10: CommandBodyModel

        // 15: CodeListItemModel

        // 16: DefectModel

        // 17: DriverModel

        // 19: FavoriteModel

        // 21: FuelTypeModel

        // 26: CarState

        // 27: DefectsSavedState

        else -> arrayOfNulls<Any>(size)
    } as Array<T?>
}
