/*
 * Describes one car reservation: times, state, company, driver and link data, which Gson reads and
 * writes by the SerializedName keys and Android carries as a Parcelable. writeToParcel and
 * ReservationModelCreator must agree field for field on order and encoding; adding or moving a
 * property means changing both. State travels as a numeric id in JSON but as its enum name in a
 * parcel. carDisplayName builds the label shown for the car from its name and registration number.
 */
package com.prirotor.app.entity.reservation

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type
import java.io.Serializable
import java.util.Date

class ReservationModel(
    @field:SerializedName("idReservation")
    val idReservation: Long? = null,
    @field:SerializedName("idCar")
    val idCar: Long? = null,
    @field:SerializedName("carRegistrationNumber")
    val carRegistrationNumber: String? = null,
    @field:SerializedName("carName")
    val carName: String? = null,
    @field:SerializedName("timeFrom")
    val timeFrom: Date? = null,
    @field:SerializedName("timeTo")
    val timeTo: Date? = null,
    @field:SerializedName("state")
    @field:JsonAdapter(State.Adapter::class)
    val state: State? = null,
    @field:SerializedName("idCompany")
    val idCompany: Long? = null,
    @field:SerializedName("validFrom")
    val validFrom: Date? = null,
    @field:SerializedName("driverName")
    val driverName: String? = null,
    @field:SerializedName("externalHash")
    val externalHash: String? = null,
    @field:SerializedName("link")
    val link: String? = null
): Serializable, Parcelable {

    companion object {
        @JvmField
        val CREATOR = ReservationModelCreator()
    }

    /** Reads a ReservationModel back in the order writeToParcel wrote it. */
    class ReservationModelCreator : Parcelable.Creator<ReservationModel> {
        /**
         * Kotlin evaluates these arguments left to right, so each read consumes the next value in
         * the order writeToParcel wrote it; a presence int of 0 gives null, and otherwise the long
         * or state name that follows it is read.
         */
        override fun createFromParcel(p: Parcel) = ReservationModel(
            if (p.readInt() == 0) null else p.readLong(), if (p.readInt() == 0) null else p.readLong(),
            p.readString(), p.readString(), p.readSerializable() as Date?, p.readSerializable() as Date?,
            if (p.readInt() == 0) null else State.valueOf(p.readString()!!), if (p.readInt() == 0) null else p.readLong(),
            p.readSerializable() as Date?, p.readString(), p.readString(), p.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<ReservationModel>(size)
    }

    override fun toString(): String {
        return "ReservationModel(idReservation=$idReservation, idCar=$idCar, carRegistrationNumber=$carRegistrationNumber, " +
                "carName=$carName, timeFrom=$timeFrom, timeTo=$timeTo, state=$state, idCompany=$idCompany, validFrom=$validFrom, " +
                "driverName=$driverName, externalHash=$externalHash, link=$link, carDisplayName='$carDisplayName')"
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        if (idReservation == null) out.writeInt(0) else { out.writeInt(1); out.writeLong(idReservation) }
        if (idCar == null) out.writeInt(0) else { out.writeInt(1); out.writeLong(idCar) }
        out.writeString(carRegistrationNumber)
        out.writeString(carName)
        out.writeSerializable(timeFrom)
        out.writeSerializable(timeTo)
        // The parcel stores the enum name rather than its id, and the creator turns it back with
        // State.valueOf, so renaming a constant changes what a stored parcel decodes to.
        if (state == null) out.writeInt(0) else { out.writeInt(1); out.writeString(state.name) }
        if (idCompany == null) out.writeInt(0) else { out.writeInt(1); out.writeLong(idCompany) }
        out.writeSerializable(validFrom)
        out.writeString(driverName)
        out.writeString(externalHash)
        out.writeString(link)
    }

    /**
     * Joins a non-empty name and registration as "name - reg" (for example "Octavia" and "1AB2345"
     * give "Octavia - 1AB2345"), falls back to whichever of the two is non-empty, and returns "--"
     * when both are null or empty.
     */
    val carDisplayName: String get() {
        val name = carName?.takeIf { it.isNotEmpty() }
        val reg = carRegistrationNumber?.takeIf { it.isNotEmpty() }
        var display: String? = null
        if (name != null) {
            display = if (reg != null) "$name - $reg" else name
        }
        if (display == null) display = reg
        if (display == null) display = "--"
        return display
    }

    /**
     * The id is the number used on the JSON side, and the Adapter maps it in both directions.
     */
    enum class State(val id: Int) {
        Unknown(0),
        Pending(1),
        Approved(2);

        class Adapter: JsonSerializer<State?>, JsonDeserializer<State?> {

            override fun serialize(src: State?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement = JsonPrimitive(src?.id)

            /**
             * Searches the constants for a matching id, so JSON 2 gives Approved; an id with no
             * match, such as 7, and a null element both give Unknown rather than null.
             */
            override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): State? {
                for (value in values()) {
                    if (json != null && value.id == json.asInt) {
                        return value
                    }
                }
                return Unknown
            }
        }
    }
}
