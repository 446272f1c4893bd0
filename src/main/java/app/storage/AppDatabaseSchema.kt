/*
 * Room's RoomOpenHelper drives the lifecycle of the app database through this delegate, which
 * passes schema version 22 to Room. For a new database Room calls createAllTables, which runs
 * createTables, and then onCreate. After a migration Room calls onValidateSchema, which runs
 * validateTables to compare each of six tables with its expected columns. When the database opens,
 * onOpen hands it to AppDatabase_Impl. The CREATE statements, the column maps and IDENTITY_HASH
 * describe one schema, so they must change together.
 */
package app.storage

import androidx.room.RoomOpenHelper
import androidx.room.RoomOpenHelper.ValidationResult
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Column
import androidx.sqlite.db.SupportSQLiteDatabase
import com.prirotor.app.repository.AppDatabase_Impl
import java.util.HashMap
import java.util.HashSet

/**
 * Room's open delegate of AppDatabase (schema version 22): creates the tables of a new database,
 * checks them after a migration and hands the opened database to AppDatabase_Impl.
 */
class AppDatabaseSchema(private val database: AppDatabase_Impl, val kind: Int = 16) : RoomOpenHelper.Delegate(22) {

    /**
     * Delegates to the static createTables, which also writes the identity row into
     * room_master_table.
     */
    override fun createAllTables(db: SupportSQLiteDatabase) = createTables(db)

    /**
     * Room calls this when it rebuilds the database destructively. IF EXISTS keeps the drop from
     * failing on a table that is absent. room_master_table is not dropped, and createTables'
     * INSERT OR REPLACE later rewrites its row.
     */
    override fun dropAllTables(db: SupportSQLiteDatabase) {
        for (table in listOf("Login", "Car", "CarProperties", "CarCapabilities", "Favorite", "CarDetail")) {
            db.execSQL("DROP TABLE IF EXISTS `$table`")
        }
    }

    /**
     * Runs after the tables of a new database exist, so AppDatabase_Impl sees the full schema.
     */
    override fun onCreate(db: SupportSQLiteDatabase) = database.onCreated(db)

    /**
     * Called on every open, whether the database is new or migrated.
     */
    override fun onOpen(db: SupportSQLiteDatabase) = database.onOpened(db)

    /**
     * A false result makes Room reject the migrated database with the message built in
     * validateTables.
     */
    override fun onValidateSchema(db: SupportSQLiteDatabase): ValidationResult = validateTables(db)

    companion object {
        // The same text that createTables stores in room_master_table. Room compares the stored
        // hash with the one it expects, so this constant and that literal must be edited together.
        const val IDENTITY_HASH = "a8341dac82bed1175d305d528d27a07e"

        // Compares each table's expected shape with what the database reports and stops at the
        // first mismatch. The failure message carries both the expected and the found description.
        @JvmStatic
        fun validateTables(db: SupportSQLiteDatabase): ValidationResult {
            // Each column map must stay in step with the matching CREATE TABLE in createTables.
            // Changing one without the other makes validation fail on every open.
            val loginColumns = HashMap<String, Column>(7).apply {
                // The arguments are name, declared type, not-null, position in the primary key (0
                // means not part of it), default value, and the flag marking the column as built
                // from the entity. Here id is not-null and is the first and only key column.
                this["id"] = Column("id", "INTEGER", true, 1, null, 1)
                this["userGuid"] = Column("userGuid", "TEXT", false, 0, null, 1)
                this["accessToken"] = Column("accessToken", "TEXT", false, 0, null, 1)
                this["accessTokenExpiresIn"] = Column("accessTokenExpiresIn", "INTEGER", false, 0, null, 1)
                this["refreshToken"] = Column("refreshToken", "TEXT", false, 0, null, 1)
                this["refreshTokenExpiresIn"] = Column("refreshTokenExpiresIn", "INTEGER", false, 0, null, 1)
                this["identityLogin"] = Column("identityLogin", "INTEGER", false, 0, null, 1)
            }
            // The two empty sets mean the table is expected to have no foreign keys and no
            // indices, so adding either to the table makes this check fail.
            val loginExpected = TableInfo("Login", loginColumns, HashSet(0), HashSet(0))
            // Reads the table's actual columns, foreign keys and indices from the open database.
            val loginFound = TableInfo.read(db, "Login")
            // Equality compares the table name, the columns, the foreign keys and the indices, so
            // any difference counts.
            if (loginExpected != loginFound) {
                // The message names the table and its model class so that the failing table can be
                // found.
                return ValidationResult(
                    false,
                    "Login(com.prirotor.app.entity.login.LoginDataModel).\n Expected:\n$loginExpected\n Found:\n$loginFound"
                )
            }
            // Sixteen columns, matching the Car CREATE statement field for field; only id is
            // not-null.
            val carColumns = HashMap<String, Column>(16).apply {
                this["id"] = Column("id", "INTEGER", true, 1, null, 1)
                this["fullModelName"] = Column("fullModelName", "TEXT", false, 0, null, 1)
                this["registrationId"] = Column("registrationId", "TEXT", false, 0, null, 1)
                this["nick"] = Column("nick", "TEXT", false, 0, null, 1)
                this["gsmOnline"] = Column("gsmOnline", "INTEGER", false, 0, null, 1)
                this["boxInfo"] = Column("boxInfo", "TEXT", false, 0, null, 1)
                this["tankCapacity"] = Column("tankCapacity", "REAL", false, 0, null, 1)
                this["pricePerKm"] = Column("pricePerKm", "REAL", false, 0, null, 1)
                this["currency"] = Column("currency", "TEXT", false, 0, null, 1)
                this["iBeacon"] = Column("iBeacon", "TEXT", false, 0, null, 1)
                this["requestTakeOver"] = Column("requestTakeOver", "INTEGER", false, 0, null, 1)
                this["customerType"] = Column("customerType", "TEXT", false, 0, null, 1)
                this["canEdit"] = Column("canEdit", "INTEGER", false, 0, null, 1)
                this["canSetup"] = Column("canSetup", "INTEGER", false, 0, null, 1)
                this["externalHash"] = Column("externalHash", "TEXT", false, 0, null, 1)
                this["menuLink"] = Column("menuLink", "TEXT", false, 0, null, 1)
            }
            val carExpected = TableInfo("Car", carColumns, HashSet(0), HashSet(0))
            val carFound = TableInfo.read(db, "Car")
            if (carExpected != carFound) {
                return ValidationResult(
                    false,
                    "Car(com.prirotor.app.entity.car.CarModel).\n Expected:\n$carExpected\n Found:\n$carFound"
                )
            }
            // idCar is the key here but is not marked not-null, which matches its declaration in
            // createTables.
            val carPropertiesColumns = HashMap<String, Column>(10).apply {
                this["idCar"] = Column("idCar", "INTEGER", false, 1, null, 1)
                this["dataTime"] = Column("dataTime", "INTEGER", false, 0, null, 1)
                this["properties"] = Column("properties", "TEXT", false, 0, null, 1)
                this["location"] = Column("location", "TEXT", false, 0, null, 1)
                this["requestTakeOver"] = Column("requestTakeOver", "INTEGER", false, 0, null, 1)
                this["customerType"] = Column("customerType", "TEXT", false, 0, null, 1)
                this["hidden"] = Column("hidden", "INTEGER", false, 0, null, 1)
                this["private"] = Column("private", "INTEGER", false, 0, null, 1)
                this["rideSetting"] = Column("rideSetting", "INTEGER", false, 0, null, 1)
                this["transport"] = Column("transport", "INTEGER", false, 0, null, 1)
            }
            val carPropertiesExpected = TableInfo("CarProperties", carPropertiesColumns, HashSet(0), HashSet(0))
            val carPropertiesFound = TableInfo.read(db, "CarProperties")
            if (carPropertiesExpected != carPropertiesFound) {
                return ValidationResult(
                    false,
                    "CarProperties(com.prirotor.app.entity.car.CarPropertiesModel).\n Expected:\n$carPropertiesExpected\n Found:\n$carPropertiesFound"
                )
            }
            // Like CarProperties, the key column id is nullable here, matching `id` INTEGER
            // without NOT NULL in createTables.
            val carCapabilitiesColumns = HashMap<String, Column>(2).apply {
                this["id"] = Column("id", "INTEGER", false, 1, null, 1)
                this["boxProperties"] = Column("boxProperties", "TEXT", false, 0, null, 1)
            }
            val carCapabilitiesExpected =
                TableInfo("CarCapabilities", carCapabilitiesColumns, HashSet(0), HashSet(0))
            val carCapabilitiesFound = TableInfo.read(db, "CarCapabilities")
            if (carCapabilitiesExpected != carCapabilitiesFound) {
                return ValidationResult(
                    false,
                    "CarCapabilities(com.melrorio.lib.entity.rest.CarCapabilityWrapperModel).\n Expected:\n$carCapabilitiesExpected\n Found:\n$carCapabilitiesFound"
                )
            }
            // Favorite is the only table whose columns are all not-null, which matches its
            // AUTOINCREMENT declaration.
            val favoriteColumns = HashMap<String, Column>(4).apply {
                // AUTOINCREMENT goes with the key, which is why FavoriteInsertAdapter can pass 0
                // for a new id.
                this["id"] = Column("id", "INTEGER", true, 1, null, 1)
                this["entityType"] = Column("entityType", "TEXT", true, 0, null, 1)
                this["entityId"] = Column("entityId", "INTEGER", true, 0, null, 1)
                this["favorite"] = Column("favorite", "INTEGER", true, 0, null, 1)
            }
            val favoriteExpected = TableInfo("Favorite", favoriteColumns, HashSet(0), HashSet(0))
            val favoriteFound = TableInfo.read(db, "Favorite")
            if (favoriteExpected != favoriteFound) {
                return ValidationResult(
                    false,
                    "Favorite(com.prirotor.app.entity.favorites.FavoriteModel).\n Expected:\n$favoriteExpected\n Found:\n$favoriteFound"
                )
            }
            // The widest table at 25 columns; only the key id is not-null.
            val carDetailColumns = HashMap<String, Column>(25).apply {
                this["id"] = Column("id", "INTEGER", true, 1, null, 1)
                this["fuelName"] = Column("fuelName", "TEXT", false, 0, null, 1)
                this["vehicleBatteryRangeMax"] = Column("vehicleBatteryRangeMax", "REAL", false, 0, null, 1)
                this["vehicleBatteryCapacity"] = Column("vehicleBatteryCapacity", "REAL", false, 0, null, 1)
                this["fuelConsumption"] = Column("fuelConsumption", "REAL", false, 0, null, 1)
                this["fuelCapacity"] = Column("fuelCapacity", "REAL", false, 0, null, 1)
                this["chatLink"] = Column("chatLink", "TEXT", false, 0, null, 1)
                this["adminPhone"] = Column("adminPhone", "TEXT", false, 0, null, 1)
                this["canEditRide"] = Column("canEditRide", "INTEGER", false, 0, null, 1)
                this["canPrivate"] = Column("canPrivate", "INTEGER", false, 0, null, 1)
                this["canCorr"] = Column("canCorr", "INTEGER", false, 0, null, 1)
                this["generalCodelistName"] = Column("generalCodelistName", "TEXT", false, 0, null, 1)
                this["canEdit"] = Column("canEdit", "INTEGER", false, 0, null, 1)
                this["canSetup"] = Column("canSetup", "INTEGER", false, 0, null, 1)
                this["canTransport"] = Column("canTransport", "INTEGER", false, 0, null, 1)
                this["externalHash"] = Column("externalHash", "TEXT", false, 0, null, 1)
                this["parkingPlaceName"] = Column("parkingPlaceName", "TEXT", false, 0, null, 1)
                this["parkingSpace"] = Column("parkingSpace", "TEXT", false, 0, null, 1)
                this["menuLink"] = Column("menuLink", "TEXT", false, 0, null, 1)
                this["modelNameId"] = Column("modelNameId", "INTEGER", false, 0, null, 1)
                this["fullModelName"] = Column("fullModelName", "TEXT", false, 0, null, 1)
                this["registrationId"] = Column("registrationId", "TEXT", false, 0, null, 1)
                this["vin"] = Column("vin", "TEXT", false, 0, null, 1)
                this["parkingPlaceGpslat"] = Column("parkingPlaceGpslat", "REAL", false, 0, null, 1)
                this["parkingPlaceGpslng"] = Column("parkingPlaceGpslng", "REAL", false, 0, null, 1)
            }
            val carDetailExpected = TableInfo("CarDetail", carDetailColumns, HashSet(0), HashSet(0))
            val carDetailFound = TableInfo.read(db, "CarDetail")
            if (carDetailExpected != carDetailFound) {
                return ValidationResult(
                    false,
                    "CarDetail(com.prirotor.app.entity.car.CarDetailModel).\n Expected:\n$carDetailExpected\n Found:\n$carDetailFound"
                )
            }
            // Reached only when all six tables match.
            return ValidationResult(true, null)
        }

        // Called from createAllTables. It can also run on an existing database, because IF NOT
        // EXISTS skips tables that are already there.
        @JvmStatic
        fun createTables(db: SupportSQLiteDatabase) {
            // IF NOT EXISTS lets this run again without touching tables that already exist or
            // their rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS `Login` (`id` INTEGER NOT NULL, `userGuid` TEXT, `accessToken` TEXT, `accessTokenExpiresIn` INTEGER, `refreshToken` TEXT, `refreshTokenExpiresIn` INTEGER, `identityLogin` INTEGER, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE IF NOT EXISTS `Car` (`id` INTEGER NOT NULL, `fullModelName` TEXT, `registrationId` TEXT, `nick` TEXT, `gsmOnline` INTEGER, `boxInfo` TEXT, `tankCapacity` REAL, `pricePerKm` REAL, `currency` TEXT, `iBeacon` TEXT, `requestTakeOver` INTEGER, `customerType` TEXT, `canEdit` INTEGER, `canSetup` INTEGER, `externalHash` TEXT, `menuLink` TEXT, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE IF NOT EXISTS `CarProperties` (`idCar` INTEGER, `dataTime` INTEGER, `properties` TEXT, `location` TEXT, `requestTakeOver` INTEGER, `customerType` TEXT, `hidden` INTEGER, `private` INTEGER, `rideSetting` INTEGER, `transport` INTEGER, PRIMARY KEY(`idCar`))")
            db.execSQL("CREATE TABLE IF NOT EXISTS `CarCapabilities` (`id` INTEGER, `boxProperties` TEXT, PRIMARY KEY(`id`))")
            // Unlike the other tables, the key is declared inline with AUTOINCREMENT, so SQLite
            // never reuses the id of a deleted row.
            db.execSQL("CREATE TABLE IF NOT EXISTS `Favorite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `entityType` TEXT NOT NULL, `entityId` INTEGER NOT NULL, `favorite` INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `CarDetail` (`id` INTEGER NOT NULL, `fuelName` TEXT, `vehicleBatteryRangeMax` REAL, `vehicleBatteryCapacity` REAL, `fuelConsumption` REAL, `fuelCapacity` REAL, `chatLink` TEXT, `adminPhone` TEXT, `canEditRide` INTEGER, `canPrivate` INTEGER, `canCorr` INTEGER, `generalCodelistName` TEXT, `canEdit` INTEGER, `canSetup` INTEGER, `canTransport` INTEGER, `externalHash` TEXT, `parkingPlaceName` TEXT, `parkingSpace` TEXT, `menuLink` TEXT, `modelNameId` INTEGER, `fullModelName` TEXT, `registrationId` TEXT, `vin` TEXT, `parkingPlaceGpslat` REAL, `parkingPlaceGpslng` REAL, PRIMARY KEY(`id`))")
            // This is Room's own bookkeeping table, and it is not among the tables checked in
            // validateTables.
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            // INSERT OR REPLACE keeps exactly one row, with id 42, holding the current schema
            // hash. Rerunning overwrites that row and does not add another.
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a8341dac82bed1175d305d528d27a07e')")
        }
    }
}
