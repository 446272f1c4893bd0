package app.data

import app.car.model.ActiveCar
import app.car.model.CarLocation
import app.car.model.CarProperty
import app.menu.MenuLink
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date

/**
 * Room type converters of AppDatabase: lists and objects are stored as JSON text, dates as epoch
 * milliseconds.
 */
class Converters {

    /** JSON text of a value; null stays null (an SQL NULL). */
    fun h(value: Any?): String? = json(value)

    fun toDate(millis: Long?): Date? = millis?.let { Date(it) }

    fun toActiveCar(json: String?): ActiveCar? = json?.let { gson().fromJson(it, ActiveCar::class.java) }

    fun toCarLocation(json: String?): CarLocation? = json?.let { gson().fromJson(it, CarLocation::class.java) }

    fun toCarProperties(json: String?): List<CarProperty>? =
        json?.let { gson().fromJson(it, object : TypeToken<List<CarProperty>>() {}.type) }

    fun toMenuLinks(json: String?): List<MenuLink>? =
        json?.let { gson().fromJson(it, object : TypeToken<List<MenuLink>>() {}.type) }

    fun toBoxProperties(json: String?): List<String>? =
        json?.let { gson().fromJson(it, object : TypeToken<List<String>>() {}.type) }

    companion object {
        @JvmField
        val lazyInstance: Lazy<Gson> = lazy { Gson() }

        @JvmStatic
        fun gson(): Gson = lazyInstance.value

        /** JSON text of a value; null stays null (an SQL NULL). */
        @JvmStatic
        fun json(value: Any?): String? = if (value == null) null else gson().toJson(value)
    }
}
