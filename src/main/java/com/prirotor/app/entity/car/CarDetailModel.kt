package com.prirotor.app.entity.car

import com.google.gson.annotations.SerializedName
import app.menu.MenuLink
import app.car.model.GpsPoint

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

import java.io.Serializable

/**
 * Detailní vozidla v intentech
 *
 * @param carId ID vozidla
 * @param fuelName Název paliva
 * @param vehicleBatteryRangeMax Maximální notinal range
 * @param vehicleBatteryCapacity Velikost baterie
 * @param fuelConsumption spotřeba
 * @param fuelCapacity Objem nádrže
 * @param chatLink Odkaz na chat
 * @param adminPhone Telefoní číslo
 * @param canEditRide Může upravovat cestu
 * @param canPrivate Může uživatel označit cestu jako soukromou
 * @param canCorrectLogBook Může opravovat knihu jízd
 * @param generalCodelistName Název obecného číselníku
 * @param canEdit Je auto editovatelné
 * @param canSetup Může modifikovat vlastnosti auta
 * @param canTransport Je auto přemístitelné
 * @param externalHash Hash auta
 * @param parkingPlaceName Název parkoviště
 * @param parkingSpace Číslo parkoviště
 * @param parkingPlaceGps GPS pozice parkoviště
 * @param menuLinks Seznam menu možností
 * @param modelNameId ID názvu modelu auta
 * @param fullModelName celý název modelu vozidla
 * @param registrationId Registrační značka vozidla
 * @param vin VIN kód auta
 */
@Suppress("unused")
@Parcelize
class CarDetailModel(

        // Car

        @SerializedName("idCar") var carId: Long,

        /* Info */

        /** Název paliva */
        @SerializedName("fuelName") var fuelName: String? = null,

        @SerializedName("vehicleBatteryRangeMax") var vehicleBatteryRangeMax: Double? = null,

        @SerializedName("vehicleBatteryCapacity") var vehicleBatteryCapacity: Double? = null,

        /** Spotřeba */
        @SerializedName("fuelConsumption") var fuelConsumption: Double? = null,

        /** Objem nádrže */
        @SerializedName("fuelCapacity") var fuelCapacity: Double? = null,

        /** Odkaz na chat */
        @SerializedName("chatLink") var chatLink: String? = null,

        /** Telefonní číslo na správce vozidel */
        @SerializedName("adminPhone") var adminPhone: String? = null,

        /** Může upravovat cestu */
        @SuppressWarnings("SpellCheckingInspection")
        @SerializedName("canEditRide") var canEditRide: Boolean? = null,

        /** Může uživatel označit cestu jako soukromou */
        @SerializedName("canPrivate") var canPrivate: Boolean? = null,

        /** Může opravovat knihu jízd */
        @SerializedName("canCorr") var canCorrectLogBook: Boolean? = null,

        /** Název obecného číselníku */
        @SerializedName("generalCodelistName") var generalCodelistName: String? = null,

        /** Je auto editovatelné */
        @SerializedName("canEdit") var canEdit: Boolean? = null,

        /** Může modifikovat vlastnosti auta */
        @SuppressWarnings("SpellCheckingInspection")
        @SerializedName("canSetup") var canSetup: Boolean? = null,

        /** Je auto přemístitelné */
        @SerializedName("canTransport") var canTransport: Boolean? = null,

        /** Hash auta */
        @SerializedName("externalHash") var externalHash: String? = null,

        /* Parking */

        /** Název parkoviště */
        @SerializedName("parkingPlaceName") var parkingPlaceName: String? = null,

        /** Číslo parkoviště */
        @SerializedName("parkingSpace") var parkingSpace: String? = null,

        /** GPS pozice parkoviště */
        @SerializedName("parkingPlaceGps") var parkingPlaceGps: GpsPoint? = null,

        /** Seznam menu možností */
        @SerializedName("menuLink") var menuLinks: List<MenuLink>? = null,

        /** Model vozidla */
        @SerializedName("modelNameId") var modelNameId: Long? = null,

        /** Celý název modelu vozidla */
        @SerializedName("fullModelName") var fullModelName: String? = null,

        /** SPZ */
        @SerializedName("registrationId") var registrationId: String? = null,

        /** VIN */
        @SerializedName("vin") var vin: String? = null

) : Serializable, Parcelable {

    /**
     * @return Jednořádková reprezentace auta
     */
    fun getSingleLineName(model: CarModel? = null): String? {

        // An empty nick is treated like a missing one, so it never yields a blank name.
        val nick = model?.nick?.takeIf { it.isNotEmpty() }
        // An empty fullModelName counts as absent. With a plate, "X" and "Y" give "X - Y". Without
        // one, fullModelName is returned alone.
        val modelName = fullModelName?.takeIf { it.isNotEmpty() }?.let { fullModelName ->
            registrationId?.takeIf { it.isNotEmpty() }?.let { registrationId ->
                fullModelName + " - " + registrationId
            } ?: fullModelName
        }
        // Reached only when fullModelName is null or empty, because the model-name branch already
        // includes a non-empty plate.
        val registration = registrationId?.takeIf { it.isNotEmpty() }

        // Fallback order is nick, then model name with plate, then plate alone, then the passed
        // model's own name, and "--" only when all of these are null.
        return nick ?: modelName ?: registration ?: model?.singleLineName ?: "--"
    }

    // 0 tells the parcel framework that no file descriptors or other special objects are written.
    override fun describeContents(): Int = 0

    // vehicleBatteryCapacity and menuLinks are not compared, so two models that differ only there
    // are equal. Any field added here must also be added to hashCode.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact runtime class must match, so an instance of another type never equals this
        // one, even with the same field values.
        if (javaClass != other?.javaClass) return false

        other as CarDetailModel

        // carId is compared first as the cheapest check. The nullable fields below treat two nulls
        // as equal.
        if (carId != other.carId) return false
        if (fuelName != other.fuelName) return false
        if (vehicleBatteryRangeMax != other.vehicleBatteryRangeMax) return false
        if (fuelConsumption != other.fuelConsumption) return false
        if (fuelCapacity != other.fuelCapacity) return false
        if (chatLink != other.chatLink) return false
        if (adminPhone != other.adminPhone) return false
        if (canEditRide != other.canEditRide) return false
        if (canPrivate != other.canPrivate) return false
        if (canCorrectLogBook != other.canCorrectLogBook) return false
        if (generalCodelistName != other.generalCodelistName) return false
        if (canEdit != other.canEdit) return false
        if (canSetup != other.canSetup) return false
        if (canTransport != other.canTransport) return false
        if (externalHash != other.externalHash) return false
        if (parkingPlaceName != other.parkingPlaceName) return false
        if (parkingSpace != other.parkingSpace) return false
        if (parkingPlaceGps != other.parkingPlaceGps) return false
        if (modelNameId != other.modelNameId) return false
        if (fullModelName != other.fullModelName) return false
        if (registrationId != other.registrationId) return false
        if (vin != other.vin) return false

        return true
    }

    // Uses exactly the fields that equals compares, so equal objects get equal hashes. A field
    // added to one method and not the other breaks hash-based collections.
    override fun hashCode(): Int {
        // Each step is result = 31 * result + fieldHash, with null adding 0. Int overflow wraps
        // silently, which is acceptable for a hash.
        var result = carId.hashCode()
        result = 31 * result + (fuelName?.hashCode() ?: 0)
        result = 31 * result + (vehicleBatteryRangeMax?.hashCode() ?: 0)
        result = 31 * result + (fuelConsumption?.hashCode() ?: 0)
        result = 31 * result + (fuelCapacity?.hashCode() ?: 0)
        result = 31 * result + (chatLink?.hashCode() ?: 0)
        result = 31 * result + (adminPhone?.hashCode() ?: 0)
        result = 31 * result + (canEditRide?.hashCode() ?: 0)
        result = 31 * result + (canPrivate?.hashCode() ?: 0)
        result = 31 * result + (canCorrectLogBook?.hashCode() ?: 0)
        result = 31 * result + (generalCodelistName?.hashCode() ?: 0)
        result = 31 * result + (canEdit?.hashCode() ?: 0)
        result = 31 * result + (canSetup?.hashCode() ?: 0)
        result = 31 * result + (canTransport?.hashCode() ?: 0)
        result = 31 * result + (externalHash?.hashCode() ?: 0)
        result = 31 * result + (parkingPlaceName?.hashCode() ?: 0)
        result = 31 * result + (parkingSpace?.hashCode() ?: 0)
        result = 31 * result + (parkingPlaceGps?.hashCode() ?: 0)
        result = 31 * result + (modelNameId?.hashCode() ?: 0)
        result = 31 * result + (fullModelName?.hashCode() ?: 0)
        result = 31 * result + (registrationId?.hashCode() ?: 0)
        result = 31 * result + (vin?.hashCode() ?: 0)
        return result
    }

    // menuLinks is printed even though equality ignores it, while vehicleBatteryCapacity is left
    // out. The output includes adminPhone, vin and registrationId as they are.
    override fun toString(): String {
        return "CarDetailModel(carId=$carId, fuelName=$fuelName, vehicleBatteryRangeMax=$vehicleBatteryRangeMax, fuelConsumption=$fuelConsumption, fuelCapacity=$fuelCapacity, chatLink=$chatLink, adminPhone=$adminPhone, canEditRide=$canEditRide, canPrivate=$canPrivate, canCorrectLogBook=$canCorrectLogBook, generalCodelistName=$generalCodelistName, canEdit=$canEdit, canSetup=$canSetup, canTransport=$canTransport, externalHash=$externalHash, parkingPlaceName=$parkingPlaceName, parkingSpace=$parkingSpace, parkingPlaceGps=$parkingPlaceGps, menuLinks=$menuLinks, modelNameId=$modelNameId, fullModelName=$fullModelName, registrationId=$registrationId, vin=$vin)"
    }


}
