/*
 * Keeps one detail row per car in the CarDetail table and rebuilds a CarDetailModel from it.
 * Insert runs inside a Dao transaction, and getById and delete key on the id column. row reads
 * each column by name and folds the two parking coordinates back into one GpsPoint.
 */
package app.car.db

import android.database.Cursor
import androidx.room.util.getColumnIndexOrThrow
import app.car.model.GpsPoint
import app.data.Converters
import com.prirotor.app.entity.car.CarDetailModel
import com.prirotor.app.repository.AppDatabase

/** Room DAO of the CarDetail table: one car's detail (fuel, parking place, permissions). */
class CarDetailDao(val database: AppDatabase) {
    @JvmField
    val converters = Converters()
    private val insertAdapter = CarInsertAdapter(this, database, 2)
    private val deleteById = CarDeleteQuery(database, 4)
    private val deleteAllStatement = CarDeleteQuery(database, 5)

    fun insert(detail: CarDetailModel) = Dao.inTransaction(database) { insertAdapter.insert(detail) }

    /**
     * Returns null when the car has no stored detail row.
     */
    fun getById(carId: Long): CarDetailModel? =
        Dao.read(database, Dao.byId("SELECT * FROM CarDetail WHERE id = ?", carId), ::row).firstOrNull()

    fun delete(carId: Long) = Dao.execute(database, deleteById, carId)

    fun deleteAll() = Dao.execute(database, deleteAllStatement)

    private fun row(c: Cursor): CarDetailModel {
        fun col(name: String) = getColumnIndexOrThrow(c, name)
        // The parking position is stored as two separate nullable columns, one for latitude and
        // one for longitude.
        val lat = Dao.double(c, col("parkingPlaceGpslat"))
        val lng = Dao.double(c, col("parkingPlaceGpslng"))
        // The point is null only when both coordinates are null. A single missing value still
        // gives a point: lat 48.1 with lng NULL yields GpsPoint(48.1, null). The arguments are
        // positional and must follow the CarDetailModel constructor order.
        return CarDetailModel(
            c.getLong(col("id")), Dao.string(c, col("fuelName")), Dao.double(c, col("vehicleBatteryRangeMax")),
            Dao.double(c, col("vehicleBatteryCapacity")), Dao.double(c, col("fuelConsumption")),
            Dao.double(c, col("fuelCapacity")), Dao.string(c, col("chatLink")), Dao.string(c, col("adminPhone")),
            Dao.bool(c, col("canEditRide")), Dao.bool(c, col("canPrivate")), Dao.bool(c, col("canCorr")),
            Dao.string(c, col("generalCodelistName")), Dao.bool(c, col("canEdit")), Dao.bool(c, col("canSetup")),
            Dao.bool(c, col("canTransport")), Dao.string(c, col("externalHash")),
            Dao.string(c, col("parkingPlaceName")), Dao.string(c, col("parkingSpace")),
            if (lat == null && lng == null) null else GpsPoint(lat, lng),
            converters.toMenuLinks(Dao.string(c, col("menuLink"))), Dao.long(c, col("modelNameId")),
            Dao.string(c, col("fullModelName")), Dao.string(c, col("registrationId")), Dao.string(c, col("vin")),
        )
    }
}
