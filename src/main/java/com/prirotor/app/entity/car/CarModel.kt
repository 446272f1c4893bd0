/*
 * Holds one car as decoded by Gson from the JSON keys named in the annotations, and lets it move
 * between Android components either as a Parcel or through Java serialization. `writeToParcel` and
 * `CREATOR.createFromParcel` form a pair that must write and read the same fields in the same
 * order with the same presence flags, or every later field is read from the wrong bytes. The
 * computed `name`, `plate`, `singleLineName`, `title` and `subtitle` build display labels from
 * `nick`, `fullModelName` and `registrationId`, and treat an empty string the same as null.
 */
package com.prirotor.app.entity.car

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import app.menu.MenuLink
import app.car.model.ActiveCar

/**
 * `carId` is the only non-null field, so it is written to the Parcel as a bare long with no
 * presence flag.
 */
class CarModel(
    @SerializedName("id") var carId: Long,
    @SerializedName("fullModelName") var fullModelName: String? = null,
    @SerializedName("registrationId") var registrationId: String? = null,
    @SerializedName("nick") var nick: String? = null,
    @SerializedName("gsmOnline") var gsmOnline: Boolean? = null,
    @SerializedName("boxInfo") var boxInfo: ActiveCar? = null,
    @SerializedName("tankCapacity") var tankCapacity: Double? = null,
    @SerializedName("pricePerKm") var pricePerKm: Double? = null,
    @SerializedName("currency") var currency: String? = null,
    @SerializedName("iBeacon") var iBeacon: String? = null,
    @SerializedName("requestTakeOver") var requestTakeOver: Boolean? = null,
    @SerializedName("customerType") var customerType: String? = null,
    @SerializedName("canEdit") var canEdit: Boolean? = null,
    @SerializedName("canSetup") var canSetup: Boolean? = null,
    @SerializedName("externalHash") var externalHash: String? = null,
    @SerializedName("menuLink") var menuLinks: List<MenuLink>? = null,
) : Serializable, Parcelable {

    companion object {
        /**
         * Known values of `customerType`; the class itself never compares against them.
         */
        const val CUSTOMER_TYPE_CAR = "CAR"
        const val CUSTOMER_TYPE_FLEET = "FLEET"
        const val CUSTOMER_TYPE_CAR_2 = "CAR 2"

        @JvmField
        val CREATOR: Parcelable.Creator<CarModel> = object : Parcelable.Creator<CarModel> {
            // Reads fields in the exact order `writeToParcel` writes them; a nullable Boolean is
            // an int presence flag followed by an int that is nonzero for true.
            override fun createFromParcel(parcel: Parcel): CarModel = CarModel(
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readParcelable(ActiveCar::class.java.classLoader),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                if (parcel.readInt() == 0) null else List(parcel.readInt()) {
                    // `menuLinks` is stored as flag, count, then that many parcelables, so two
                    // links read as 1, 2, link, link; every item must come back non-null.
                    parcel.readParcelable<MenuLink>(MenuLink::class.java.classLoader)!!
                },
            )

            override fun newArray(size: Int): Array<CarModel?> = arrayOfNulls(size)
        }
    }

    /**
     * Falls back to `fullModelName` when `nick` is null or empty, so nick "" and model "Model A"
     * gives "Model A".
     */
    private val name: String?
        get() = nick.takeIf { !it.isNullOrEmpty() } ?: fullModelName.takeIf { !it.isNullOrEmpty() }

    private val plate: String?
        get() = registrationId.takeIf { !it.isNullOrEmpty() }

    /**
     * With no nick, model "Model A" and registration "AB123" give "Model A - AB123"; registration
     * alone gives "AB123"; nothing at all gives "--".
     */
    val singleLineName: String
        get() {
            val car = fullModelName.takeIf { !it.isNullOrEmpty() }
            val plate = registrationId.takeIf { !it.isNullOrEmpty() }
            val carAndPlate = if (car != null && plate != null) "$car - $plate" else car
            val nick = nick.takeIf { !it.isNullOrEmpty() }

            return nick ?: carAndPlate ?: plate ?: "--"
        }

    /**
     * Used together with `subtitle`: the name goes on top when there is one, otherwise the plate.
     */
    val title: String
        get() = name ?: plate ?: "--"

    /**
     * Null when there is no name, because the plate is then already shown as the title and would
     * appear twice.
     */
    val subtitle: String?
        get() = if (name == null) null else plate

    override fun toString(): String =
        "CarModel(carId=$carId, fullModelName=$fullModelName, registrationId=$registrationId, nick=$nick, " +
            "gsmOnline=$gsmOnline, boxInfo=$boxInfo, tankCapacity=$tankCapacity, pricePerKm=$pricePerKm, " +
            "currency=$currency, iBeacon=$iBeacon, requestTakeOver=$requestTakeOver, customerType=$customerType, " +
            "canEdit=$canEdit, canSetup=$canSetup, externalHash=$externalHash, menuLinks=$menuLinks)"

    /**
     * No file descriptors are written, so there are no special contents to report.
     */
    override fun describeContents(): Int = 0

    /**
     * Any field added, removed or reordered here must be changed the same way in
     * `createFromParcel`.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeLong(carId)
            writeString(fullModelName)
            writeString(registrationId)
            writeString(nick)
            // Nullable values are preceded by a presence flag: 0 for null, 1 followed by the value
            val gsmOnline = gsmOnline
            if (gsmOnline == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (gsmOnline) 1 else 0)
            }
            // `writeParcelable` records null by itself, so `boxInfo` needs no separate presence
            // flag.
            writeParcelable(boxInfo, flags)
            val tankCapacity = tankCapacity
            if (tankCapacity == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeDouble(tankCapacity)
            }
            val pricePerKm = pricePerKm
            if (pricePerKm == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeDouble(pricePerKm)
            }
            writeString(currency)
            writeString(iBeacon)
            val requestTakeOver = requestTakeOver
            if (requestTakeOver == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (requestTakeOver) 1 else 0)
            }
            writeString(customerType)
            val canEdit = canEdit
            if (canEdit == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (canEdit) 1 else 0)
            }
            val canSetup = canSetup
            if (canSetup == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (canSetup) 1 else 0)
            }
            writeString(externalHash)
            // An empty list still writes flag 1 and count 0, so it is read back as an empty list,
            // not as null.
            val menuLinks = menuLinks
            if (menuLinks == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(menuLinks.size)
                for (menuLink in menuLinks) {
                    writeParcelable(menuLink, flags)
                }
            }
        }
    }

}
