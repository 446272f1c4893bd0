/*
 * Rebuilds objects from a Parcel using one of 29 numbered layouts, chosen once by the
 * constructor's type. createFromParcel switches on type and reads fields in a fixed order, and
 * newArray returns an array of the matching class. Types 0 to 28 each have their own branch; any
 * other value, negatives included, falls to ResponseInfo in both methods, so the two mappings must
 * change together. Each read advances the parcel's position, so every branch must read exactly
 * what was written, in the same order.
 */
package app.parcel

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.appcompat.widget.Z
import androidx.appcompat.widget.m_2
import androidx.fragment.app.b_2
import androidx.fragment.app.c_2
import androidx.fragment.app.e0_2
import androidx.fragment.app.l0_2
import androidx.fragment.app.o0_2
import androidx.recyclerview.widget.r0_2
import androidx.recyclerview.widget.s0_2
import androidx.recyclerview.widget.x_2

import com.huawei.location.lite.common.http.HttpConfigInfo
import com.huawei.location.lite.common.http.response.ResponseInfo
import com.prirotor.app.entity.info.AuthInfoModel
import com.prirotor.app.entity.info.DatabaseInfoModel
import com.prirotor.app.entity.info.DevInfoModel
import com.prirotor.app.entity.info.ExtendedInfoModel
import com.prirotor.app.entity.logBook.TripModel
import com.prirotor.app.entity.logBook.TripsWrapperModel
import com.prirotor.app.entity.login.LoginDataModel
import com.prirotor.app.entity.login.LoginResponseModel
import com.prirotor.app.entity.menu.MenuLinkModel
import com.prirotor.app.entity.photo.LocalPhotoModel
import com.prirotor.app.entity.photo.PhotoView.PhotoStatus

import app.cars.ActiveCar
import app.cars.CarProperty
import app.cars.CarStatus
import app.cars.GpsPoint
import app.menu.MenuLink
import app.vehicle.VehicleField
import app.vehicle.VehicleFieldValue
import app.location.LocationInfo
import app.common.ParcelUtils

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap

class ParcelCreator(@JvmField val type: Int) : Parcelable.Creator<Any> {
    /**
     * Most nullable scalars use an int presence flag, where 0 means null and nothing more is read,
     * followed by the value. A nullable Boolean adds a second int that is true when nonzero: the
     * ints 1, 0 give false, 1, 5 give true, and a lone 0 gives null after consuming one int.
     */
    override fun createFromParcel(parcel: Parcel): Any {
        return when (type) {
            // Types 0, 1, 17, 18, 21, 28 and the default pass the parcel to the built class's
            // constructor instead of reading fields here.
            0 -> ParcelableState(parcel)
            1 -> CarsBinding(parcel)
            2 -> {
                // The layout is a flag and value for the Boolean, then a string with no flag, then
                // a flag and value for the Long.
                val boolean =
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0
                val string = parcel.readString()
                val string2 = if (parcel.readInt() == 0) null else parcel.readLong()
                AuthInfoModel(boolean, string, string2)
            }

            3 -> {
                val string = parcel.readString()
                val string2 = parcel.readString()
                val string3 = parcel.readString()
                val string4 = parcel.readString()
                val string5 = parcel.readString()
                DatabaseInfoModel(
                    string,
                    string2,
                    string3,
                    string4,
                    string5,
                )
            }

            4 -> {
                // Four nullable Booleans each take one int when null and two otherwise, so this
                // branch consumes between 4 and 8 ints.
                val boolean2 =
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0
                val boolean3 =
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0
                val boolean4 =
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0
                val boolean5 =
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0
                DevInfoModel(
                    boolean2,
                    boolean3,
                    boolean4,
                    boolean5,
                )
            }

            5 -> {
                val string2 = parcel.readString()
                val string3 = parcel.readString()
                val string4 = parcel.readString()
                // Each nested model has a presence flag and is read inline through its own
                // CREATOR, so its fields sit between this model's fields. The DevInfoModel flag is
                // read last, inside the argument list, because Kotlin evaluates arguments left to
                // right.
                val createFromParcel =
                    if (parcel.readInt() == 0) null else AuthInfoModel.CREATOR.createFromParcel(parcel)
                val createFromParcel2 =
                    if (parcel.readInt() == 0) null else DatabaseInfoModel.CREATOR.createFromParcel(
                        parcel
                    )
                ExtendedInfoModel(
                    string2,
                    string3,
                    string4,
                    createFromParcel,
                    createFromParcel2,
                    if (parcel.readInt() == 0) null else DevInfoModel.CREATOR.createFromParcel(
                        parcel
                    ),
                )
            }

            6 -> {
                // Here arrayList holds a nullable Double read with the usual flag.
                val arrayList = if (parcel.readInt() == 0) null else parcel.readDouble()
                // The list is a flag, a count, then the items. The loop moves i only by what
                // ParcelUtils.readItems returns and stops only when that value equals the count
                // exactly.
                val arrayList2 = if (parcel.readInt() != 0) {
                    val iReadInt: Int = parcel.readInt()
                    val arrayList3 = ArrayList<TripModel>(iReadInt)
                    var i = 0
                    while (i != iReadInt) {
                        i = ParcelUtils.readItems(TripModel.CREATOR, parcel, arrayList3, i, 1)
                    }
                    arrayList3
                } else null
                TripsWrapperModel(arrayList, arrayList2)
            }

            7 -> {
                val string2 = parcel.readString()
                val string3 = parcel.readString()
                val string4 = parcel.readString()
                // The date is stored as a Serializable and cast to Date?, so a non-null object of
                // another class makes the cast throw ClassCastException.
                val serializable = parcel.readSerializable()
                val str =
                    if (serializable == null) null else serializable as Date?
                val arrayList = parcel.createStringArrayList()
                val string5 = parcel.readString()
                ActiveCar(
                    string2,
                    string3,
                    string4,
                    str,
                    arrayList,
                    string5,
                )
            }

            8 -> {
                val string2 = parcel.readString()
                // This branch uses the same four-Boolean layout as type 4, preceded by one string.
                val boolean2 =
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0
                val boolean3 =
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0
                val boolean4 =
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0
                val boolean5 =
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0
                CarStatus(
                    string2,
                    boolean2,
                    boolean3,
                    boolean4,
                    boolean5,
                )
            }

            9 -> {
                val string2 = parcel.readString()
                val string3 = parcel.readString()
                val serializable = parcel.readSerializable()
                CarProperty(
                    string2,
                    string3,
                    if (serializable == null) null else serializable as Date?,
                )
            }

            10 -> {
                // The second Double's flag and value are read inside the constructor call, after
                // the first Double.
                val double =
                    if (parcel.readInt() == 0) null else parcel.readDouble()
                GpsPoint(
                    double,
                    if (parcel.readInt() == 0) null else parcel.readDouble()
                )
            }

            11 -> {
                // The first Long has no presence flag and is always read, while the two later
                // Longs are optional.
                val long = parcel.readLong()
                val string2 = parcel.readString()
                val string3 = parcel.readString()
                val long2 = if (parcel.readInt() == 0) null else parcel.readLong()
                val string4 = parcel.readString()
                val long3 = if (parcel.readInt() == 0) null else parcel.readLong()
                val boolean = if (parcel.readInt() == 0) null else parcel.readInt() != 0
                LoginDataModel(
                    long,
                    string2,
                    string3,
                    long2,
                    string4,
                    long3,
                    boolean,
                )
            }

            12 -> {
                val createFromParcel =
                    if (parcel.readInt() == 0) null else LoginDataModel.CREATOR.createFromParcel(
                        parcel
                    )
                val long2 = if (parcel.readInt() == 0) null else parcel.readLong()
                val string3 = parcel.readString()
                val long3 = if (parcel.readInt() == 0) null else parcel.readLong()
                val string4 = parcel.readString()
                // The map is a flag, a count, then that many key-value pairs; the key is read
                // before the value because Kotlin evaluates the index before the assigned
                // expression. A repeated key overwrites the earlier entry, so pairs with keys a,
                // a, b leave two entries.
                val hashMap = if (parcel.readInt() != 0) {
                    val iReadInt: Int = parcel.readInt()
                    val hashMap2 = HashMap<String?, String?>(iReadInt)
                    var i = 0
                    while (i != iReadInt) {
                        hashMap2[parcel.readString()] = parcel.readString()
                        i++
                    }
                    hashMap2
                } else null
                LoginResponseModel(
                    createFromParcel,
                    long2,
                    string3,
                    long3,
                    string4,
                    hashMap,
                )
            }

            13 -> {
                val string2 = parcel.readString()
                MenuLinkModel(
                    string2,
                    parcel.readString()
                )
            }

            14 -> {
                val string2 = parcel.readString()
                MenuLink(
                    string2,
                    parcel.readString()
                )
            }

            15 -> {
                val intState = m_2()
                intState.a = parcel.readInt()
                intState
            }

            16 -> {
                // Z is built from the parcel before the trailing byte is read, and any nonzero
                // byte counts as true.
                val flagState = Z(parcel)
                flagState.a = parcel.readByte() != 0
                flagState
            }

            17 -> b_2(parcel)
            18 -> c_2(parcel)
            19 -> {
                val entry = e0_2()
                entry.a = parcel.readString()
                entry.b = parcel.readInt()
                entry
            }

            20 -> {
                val managerState = l0_2()
                // e, f and g get starting values that the reads below overwrite. The reads are, in
                // order: two string lists, a typed array of b_2, an int, a string, a string list,
                // and typed lists of c_2 and e0_2.
                managerState.e = null
                managerState.f = ArrayList()
                managerState.g = ArrayList()
                managerState.a = parcel.createStringArrayList()
                managerState.b = parcel.createStringArrayList()
                managerState.c = parcel.createTypedArray(b_2.CREATOR)
                managerState.d = parcel.readInt()
                managerState.e = parcel.readString()
                managerState.f = parcel.createStringArrayList()
                managerState.g = parcel.createTypedArrayList(c_2.CREATOR)
                managerState.h = parcel.createTypedArrayList(e0_2.CREATOR)
                managerState
            }

            21 -> o0_2(parcel)
            22 -> {
                val layoutState = x_2()
                layoutState.a = parcel.readInt()
                layoutState.b = parcel.readInt()
                // Only exactly 1 counts as true here, so a stored 2 gives false, unlike the
                // nonzero checks in the model branches.
                layoutState.c = parcel.readInt() == 1
                layoutState
            }

            23 -> {
                val item = r0_2()
                item.a = parcel.readInt()
                item.b = parcel.readInt()
                item.d = parcel.readInt() == 1
                // The length is always read, but ints follow only when it is positive; for 0 or a
                // negative length no elements are read and c keeps whatever r0_2's constructor
                // gave it.
                val length = parcel.readInt()
                if (length > 0) {
                    item.c = IntArray(length).also { parcel.readIntArray(it) }
                }
                item
            }

            24 -> {
                val savedState = s0_2()
                savedState.a = parcel.readInt()
                savedState.b = parcel.readInt()
                // Each array has a length prefix that is stored in c or e even when it is 0 or
                // negative, while d and f are filled only for positive lengths. For example,
                // lengths 3 and 0 read three ints into d, leave f unset, and store c = 3 and e =
                // 0.
                var length = parcel.readInt()
                savedState.c = length
                if (length > 0) {
                    savedState.d = IntArray(length).also { parcel.readIntArray(it) }
                }
                length = parcel.readInt()
                savedState.e = length
                if (length > 0) {
                    savedState.f = IntArray(length).also { parcel.readIntArray(it) }
                }
                savedState.h = parcel.readInt() == 1
                savedState.i = parcel.readInt() == 1
                savedState.j = parcel.readInt() == 1

                // readArrayList resolves Parcelable elements through the given class loader, here
                // the one that loaded r0_2; the list comes after the three flags.
                var classLoader = r0_2::class.java.classLoader
                savedState.g = parcel.readArrayList(classLoader)
                savedState
            }

            25 -> {
                val string5 = parcel.readInt()
                // A zero flag skips the string entirely. Otherwise a null name throws
                // NullPointerException at !!, and a name not in VehicleField makes valueOf throw
                // IllegalArgumentException.
                val vehicleField = if (string5 == 0) null else VehicleField.valueOf(parcel.readString()!!)
                val createdAt = if (parcel.readInt() == 0) null else parcel.readLong()
                val vehicleFieldValue = VehicleFieldValue(vehicleField, createdAt)
                vehicleFieldValue
            }

            26 -> {
                // The PhotoStatus name has no presence flag, so a null or unknown name throws; the
                // Uri is then read with LocalPhotoModel's class loader.
                val creatorValue = PhotoStatus.valueOf(parcel.readString()!!)
                val creatorObjectValue = parcel.readParcelable<Uri>(LocalPhotoModel::class.java.classLoader)
                val localPhotoModel = LocalPhotoModel(creatorValue, creatorObjectValue)
                localPhotoModel
            }

            27 -> {
                val list = parcel.readString()
                val colours = parcel.readString()
                val logos = parcel.readString()
                // This uses the same flag, count and key-then-value layout as type 12, but the
                // LinkedHashMap keeps entries in parcel order.
                val map = if (parcel.readInt() == 0) {
                    null
                } else {
                    val sizeValue = parcel.readInt()
                    val entries = LinkedHashMap<String?, String?>(sizeValue)
                    var keyValue = 0
                    while (keyValue != sizeValue) {
                        entries[parcel.readString()] = parcel.readString()
                        keyValue++
                    }
                    entries
                }
                val locationInfo = LocationInfo(list, colours, logos, map)
                locationInfo
            }

            28 -> HttpConfigInfo(parcel)
            else -> ResponseInfo(parcel)
        }
    }

    /**
     * Every array starts with all elements null; only its component class depends on type.
     */
    override fun newArray(size: Int): Array<out Any?> {
        return if (type != 0) {
            if (type != 1) {
                // Each else binds to the nearest unmatched if, so the else lines below run from
                // type 28 up to type 2. For example, type 5 fails type != 5 and takes the 24th
                // else, ExtendedInfoModel, matching createFromParcel. Types above 28 or below 0
                // reach ResponseInfo.
                if (type != 2) if (type != 3) if (type != 4) if (type != 5) if (type != 6) if (type != 7) if (type != 8) if (type != 9) if (type != 10) if (type != 11) if (type != 12) if (type != 13) if (type != 14) if (type != 15) if (type != 16) if (type != 17) if (type != 18) if (type != 19) if (type != 20) if (type != 21) if (type != 22) if (type != 23) if (type != 24) if (type != 25) if (type != 26) if (type != 27) if (type != 28) arrayOfNulls<ResponseInfo>(size)
                else arrayOfNulls<HttpConfigInfo>(size)
                else arrayOfNulls<LocationInfo>(size)
                else arrayOfNulls<LocalPhotoModel>(size)
                else arrayOfNulls<VehicleFieldValue>(size)
                else arrayOfNulls<s0_2>(size)
                else arrayOfNulls<r0_2>(size)
                else arrayOfNulls<x_2>(size)
                else arrayOfNulls<o0_2>(size)
                else arrayOfNulls<l0_2>(size)
                else arrayOfNulls<e0_2>(size)
                else arrayOfNulls<c_2>(size)
                else arrayOfNulls<b_2>(size)
                else arrayOfNulls<Z>(size)
                else arrayOfNulls<m_2>(size)
                else arrayOfNulls<MenuLink>(size)
                else arrayOfNulls<MenuLinkModel>(size)
                else arrayOfNulls<LoginResponseModel>(size)
                else arrayOfNulls<LoginDataModel>(size)
                else arrayOfNulls<GpsPoint>(size)
                else arrayOfNulls<CarProperty>(size)
                else arrayOfNulls<CarStatus>(size)
                else arrayOfNulls<ActiveCar>(size)
                else arrayOfNulls<TripsWrapperModel>(size)
                else arrayOfNulls<ExtendedInfoModel>(size)
                else arrayOfNulls<DevInfoModel>(size)
                else arrayOfNulls<DatabaseInfoModel>(size)
                else arrayOfNulls<AuthInfoModel>(size)
            } else arrayOfNulls<CarsBinding>(size)
        } else arrayOfNulls<ParcelableState>(size)
    }
}
