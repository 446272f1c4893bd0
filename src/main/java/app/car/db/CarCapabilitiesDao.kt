/*
 * Reads, writes and deletes CarCapabilities rows through the shared Dao helpers. Insert runs
 * inside a transaction, get binds the car id into a pooled query, and row turns each cursor row
 * back into the model, passing the stored boxProperties text through Converters.
 */
package app.car.db

import android.database.Cursor
import androidx.room.util.getColumnIndexOrThrow
import app.car.capabilities.CarCapabilities
import app.data.Converters
import com.prirotor.app.repository.AppDatabase

/** Room DAO of the CarCapabilities table: the commands each car supports. */
class CarCapabilitiesDao(val database: AppDatabase) {
    @JvmField
    val converters = Converters()
    private val insertAdapter = CarInsertAdapter(this, database, 0)
    private val deleteById = CarDeleteQuery(database, 0)
    private val deleteAllStatement = CarDeleteQuery(database, 1)

    fun insert(capabilities: CarCapabilities) = Dao.inTransaction(database) { insertAdapter.insert(capabilities) }

    fun get(carId: Long): CarCapabilities? =
        Dao.read(database, Dao.byId("SELECT * FROM CarCapabilities WHERE id = ?", carId), ::row).firstOrNull()

    fun delete(carId: Long) = Dao.execute(database, deleteById, carId)

    fun deleteAll() = Dao.execute(database, deleteAllStatement)

    /**
     * Column indexes are looked up by name, so a renamed column throws instead of reading the
     * wrong field, and a NULL id stays null.
     */
    private fun row(c: Cursor): CarCapabilities = CarCapabilities(
        Dao.long(c, getColumnIndexOrThrow(c, "id")),
        converters.toBoxProperties(Dao.string(c, getColumnIndexOrThrow(c, "boxProperties"))),
    )
}
