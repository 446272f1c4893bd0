package com.prirotor.app.entity.reservation

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.m_2
import com.google.gson.n_2
import com.google.gson.r_2
import com.google.gson.s_2
import json.JsonKey
import java.io.Serializable
import java.util.Date

class ReservationModel(
    @field:JsonKey("idReservation")
    val idReservation: Long? = null,
    @field:JsonKey("idCar")
    val idCar: Long? = null,
    @field:JsonKey("carRegistrationNumber")
    val carRegistrationNumber: String? = null,
    @field:JsonKey("carName")
    val carName: String? = null,
    @field:JsonKey("timeFrom")
    val timeFrom: Date? = null,
    @field:JsonKey("timeTo")
    val timeTo: Date? = null,
    @field:JsonKey("state")
    val state: State? = null,
    @field:JsonKey("idCompany")
    val idCompany: Long? = null,
    @field:JsonKey("validFrom")
    val validFrom: Date? = null,
    @field:JsonKey("driverName")
    val driverName: String? = null,
    @field:JsonKey("externalHash")
    val externalHash: String? = null,
    @field:JsonKey("link")
    val link: String? = null
): Serializable, Parcelable {

    companion object {
        @JvmField
        val CREATOR = ReservationModelCreator()
    }

    override fun toString(): String {
        return "ReservationModel(idReservation=$idReservation, idCar=$idCar, carRegistrationNumber=$carRegistrationNumber, " +
                "carName=$carName, timeFrom=$timeFrom, timeTo=$timeTo, state=$state, idCompany=$idCompany, validFrom=$validFrom, " +
                "driverName=$driverName, externalHash=$externalHash, link=$link, carDisplayName='$carDisplayName')"
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The field order here is the parcel format, so the creator must read the same sequence.
        // Each nullable Long is written as a 0/1 presence int, followed by the value when it is 1.
        if (idReservation == null) out.writeInt(0) else { out.writeInt(1); out.writeLong(idReservation) }
        if (idCar == null) out.writeInt(0) else { out.writeInt(1); out.writeLong(idCar) }
        out.writeString(carRegistrationNumber)
        out.writeString(carName)
        // Dates go through writeSerializable, which can write null itself, so they need no
        // presence flag.
        out.writeSerializable(timeFrom)
        out.writeSerializable(timeTo)
        // State is written by its enum name, not its id. Renaming a constant changes what goes
        // into the parcel.
        if (state == null) out.writeInt(0) else { out.writeInt(1); out.writeString(state.name) }
        if (idCompany == null) out.writeInt(0) else { out.writeInt(1); out.writeLong(idCompany) }
        out.writeSerializable(validFrom)
        out.writeString(driverName)
        out.writeString(externalHash)
        out.writeString(link)
    }

    /**
     * Joins both parts as "name - reg", e.g. "Golf - AB123". If one is missing, the other is used
     * alone, and "--" is used when both are missing. Empty strings count as missing.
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

    enum class State(val id: Int) {
        Unknown(0),
        Pending(1),
        Approved(2);

        class Adapter: s_2, m_2 {

            /**
             * Writes the numeric id, not the enum name. A null state passes null through.
             */
            override fun a(src: Any?): r_2 = r_2((src as State?)?.id)

            /**
             * Both a null input and an id that matches no constant come back as Unknown rather
             * than failing.
             */
            override fun b(json: n_2?): Any? {
                for (value in values()) {
                    if (json != null && value.id == json.b()) {
                        return value
                    }
                }
                return Unknown
            }
        }
    }
}
