/*
 * Stores and reads the cached cars list in the Car table. Writes go through one insert adapter
 * inside a Dao transaction, so insertAll keeps either the whole list or, if it throws, none of it.
 * Reads bind the id into a pooled Room query, and row maps each cursor row. Nested values such as
 * boxInfo and menuLink are kept as text and turned back into objects by Converters.
 */
package app.car.db

import android.database.Cursor
import androidx.room.util.getColumnIndexOrThrow
import app.data.Converters
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.repository.AppDatabase

/** Room DAO of the Car table: the user's cars list, cached for the next start. */
class CarDao(val database: AppDatabase) {
    @JvmField
    val converters = Converters()
    private val insertAdapter = CarInsertAdapter(this, database, 1)
    private val deleteById = CarDeleteQuery(database, 2)
    private val deleteAllStatement = CarDeleteQuery(database, 3)

    fun insert(car: CarModel) = Dao.inTransaction(database) { insertAdapter.insert(car) }

    fun insertAll(cars: List<CarModel>) = Dao.inTransaction(database) { insertAdapter.insert(cars) }

    /**
     * firstOrNull gives null when no row has this id.
     */
    fun get(carId: Long): CarModel? = Dao.read(database, Dao.byId("SELECT * FROM Car WHERE id = ?", carId), ::row).firstOrNull()

    /**
     * An empty table gives an empty list, not null.
     */
    fun getAll(): List<CarModel> = Dao.read(database, androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM Car", 0), ::row)

    fun delete(carId: Long) = Dao.execute(database, deleteById, carId)

    fun deleteAll() = Dao.execute(database, deleteAllStatement)

    private fun row(c: Cursor): CarModel {
        fun col(name: String) = getColumnIndexOrThrow(c, name)
        // id is read with getLong directly and is never null, while every other column goes
        // through the Dao helpers and becomes null on SQL NULL. The arguments are positional, so
        // their order must follow the CarModel constructor.
        return CarModel(
            c.getLong(col("id")), Dao.string(c, col("fullModelName")), Dao.string(c, col("registrationId")),
            Dao.string(c, col("nick")), Dao.bool(c, col("gsmOnline")),
            converters.toActiveCar(Dao.string(c, col("boxInfo"))), Dao.double(c, col("tankCapacity")),
            Dao.double(c, col("pricePerKm")), Dao.string(c, col("currency")), Dao.string(c, col("iBeacon")),
            Dao.bool(c, col("requestTakeOver")), Dao.string(c, col("customerType")), Dao.bool(c, col("canEdit")),
            Dao.bool(c, col("canSetup")), Dao.string(c, col("externalHash")),
            converters.toMenuLinks(Dao.string(c, col("menuLink"))),
        )
    }
}
