/*
 * Holds the box property names the server reports for one car and answers whether a given command
 * or capability name is among them. Each can and supports method passes a fixed name through
 * hasCommand to hasCapability, so every check comes down to one exact, case-sensitive membership
 * test on boxProperties. Gson fills the class by the serialized names id and boxProperties, and it
 * can be passed as a Parcelable or Serializable.
 */
package app.car.capabilities

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.io.Serializable

/**
 * The commands a car supports (REST cars/{id}/capability), stored in the CarCapabilities table.
 */
@Parcelize
data class CarCapabilities(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("boxProperties") val boxProperties: List<String>? = null,
) : Parcelable, Serializable {

    /**
     * A null boxProperties list makes the comparison with true fail, so a car with no reported
     * list supports nothing.
     */
    fun hasCapability(name: String, connected: Boolean?): Boolean = boxProperties?.contains(name) == true

    /**
     * Commands and capabilities are looked up in the same list, and hasCommand adds no check of
     * its own.
     */
    fun hasCommand(name: String, connected: Boolean?): Boolean = hasCapability(name, connected)

    // The commands the car's key box takes, as the dashboard offers them.
    fun canTurnOnLights(connected: Boolean?) = hasCommand("CmdLights", connected)
    fun canOpenCloseTrunk(connected: Boolean?) = hasCommand("CmdTrunkOpenClose", connected)
    fun canReleaseTrunk(connected: Boolean?) = hasCommand("CmdTrunkRelease", connected)
    fun canUnlockTrunk(connected: Boolean?) = hasCommand("CmdTrunkUnlock", connected)
    fun canOpenTrunk(connected: Boolean?) = hasCommand("CmdTrunkOpen", connected)
    fun canOpenRightDoor(connected: Boolean?) = hasCommand("CmdDoorRight", connected)
    fun canOpenLeftDoor(connected: Boolean?) = hasCommand("CmdDoorLeft", connected)
    fun canStopHeating(connected: Boolean?) = hasCommand("CmdHeatingStop", connected)
    fun canStartHeating(connected: Boolean?) = hasCommand("CmdHeatingStart", connected)
    fun canCloseWindows(connected: Boolean?) = hasCommand("CmdWindowsClose", connected)
    fun canOpenWindows(connected: Boolean?) = hasCommand("CmdWindowsOpen", connected)
    fun canControlEngine(connected: Boolean?) = hasCommand("CmdEngine", connected)
    /**
     * Temperature is the only name here without the Cmd prefix.
     */
    fun supportsTemperature(connected: Boolean?) = hasCapability("Temperature", connected)
}
