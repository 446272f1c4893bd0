/*
 * Keeps a car's last live values and position in the CarProperties table, keyed by the idCar
 * column rather than id. Insert runs in a Dao transaction, and getByCarId returns the first
 * matching row or null. row rebuilds a CarPropertiesModel, turning dataTime from a stored long
 * into a Date and turning properties and location from stored text through Converters.
 */
package app.car.db

import android.database.Cursor
import androidx.room.util.getColumnIndexOrThrow
import app.data.Converters
import com.prirotor.app.entity.car.CarPropertiesModel
import com.prirotor.app.repository.AppDatabase

/** Room DAO of the CarProperties table: a car's last live values and position. */
class CarPropertiesDao(val database: AppDatabase) {
    @JvmField
    val converters = Converters()
    private val insertAdapter = CarInsertAdapter(this, database, 3)
    private val deleteById = CarDeleteQuery(database, 6)
    private val deleteAllStatement = CarDeleteQuery(database, 7)

    fun insert(properties: CarPropertiesModel) = Dao.inTransaction(database) { insertAdapter.insert(properties) }

    /**
     * delete is keyed on the same car id.
     */
    fun getByCarId(carId: Long): CarPropertiesModel? =
        Dao.read(database, Dao.byId("SELECT * FROM CarProperties WHERE idCar = ?", carId), ::row).firstOrNull()

    fun delete(carId: Long) = Dao.execute(database, deleteById, carId)

    fun deleteAll() = Dao.execute(database, deleteAllStatement)

    private fun row(c: Cursor): CarPropertiesModel {
        fun col(name: String) = getColumnIndexOrThrow(c, name)
        // Every column, idCar included, may come back as null. The arguments are positional and
        // must follow the CarPropertiesModel constructor order.
        return CarPropertiesModel(
            Dao.long(c, col("idCar")), converters.toDate(Dao.long(c, col("dataTime"))),
            converters.toCarProperties(Dao.string(c, col("properties"))),
            converters.toCarLocation(Dao.string(c, col("location"))), Dao.bool(c, col("requestTakeOver")),
            Dao.string(c, col("customerType")), Dao.long(c, col("hidden")), Dao.bool(c, col("private")),
            Dao.bool(c, col("rideSetting")), Dao.bool(c, col("transport")),
        )
    }
}
