/*
 * Applies one Room schema migration whose SQL is picked by the step value alone, not by the start
 * and end versions passed to Migration. Each case runs its statements in order with execSQL, and
 * most of them add nullable columns, so existing rows get NULL in them and no data is copied. Step
 * 10 renames CarDetail to CarProperties and step 11 creates a fresh CarDetail table. When run
 * after those steps, the CarDetail statements in step 12 and in the else branch therefore act on
 * the new table.
 */
package app.car.lambdas

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Room picks a migration by its start and end versions, and step then decides which SQL runs, so
 * all three must be set to match when the instance is built.
 */
class CarDatabaseMigration constructor(
    startVersion: Int,
    endVersion: Int,
    val step: Int) : Migration(startVersion, endVersion) {

    override fun migrate(database: SupportSQLiteDatabase) {
        // Cases are matched by value, so their order in the when does not matter; any step not
        // listed, including negatives and values above 14, falls to else.
        when (step) {
            8 -> {
                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `location` TEXT")
            }
            9 -> {
                database.execSQL("ALTER TABLE `Car` ADD COLUMN `customerType` TEXT")
                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `customerType` TEXT")
            }
            10 -> {
                database.execSQL("ALTER TABLE `CarDetail` RENAME TO `CarProperties`")
            }
            11 -> {
                // Recreates CarDetail under the name freed by step 10, with id as a NOT NULL
                // primary key.
                database.execSQL("CREATE TABLE IF NOT EXISTS `CarDetail` (`id` INTEGER NOT NULL, `fuelName` TEXT, `vehicleBatteryRangeMax` REAL, `fuelConsumption` REAL, `fuelCapacity` REAL, `chatLink` TEXT, `adminPhone` TEXT, PRIMARY KEY(`id`))")
            }
            12 -> {
                database.execSQL("ALTER TABLE `CarProperties` ADD COLUMN `hidden` INTEGER")
                database.execSQL("ALTER TABLE `CarProperties` ADD COLUMN `private` INTEGER")
                database.execSQL("ALTER TABLE `CarProperties` ADD COLUMN `rideSetting` INTEGER")

                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `canEditRide` INTEGER")
                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `canPrivate` INTEGER")
                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `generalCodelistName` TEXT")
            }
            13 -> {
                database.execSQL("ALTER TABLE `Login` ADD COLUMN `identityLogin` INTEGER")
            }
            14 -> {
                database.execSQL("ALTER TABLE `Car` ADD COLUMN `canEdit` INTEGER")
                database.execSQL("ALTER TABLE `Car` ADD COLUMN `canSetup` INTEGER")
                database.execSQL("ALTER TABLE `Car` ADD COLUMN `externalHash` TEXT")
                database.execSQL("ALTER TABLE `Car` ADD COLUMN `menuLink` TEXT")
            }
            // The only case that creates a table with an AUTOINCREMENT key, so SQLite assigns id
            // values on insert.
            7 -> {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `Favorite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `entityType` TEXT NOT NULL, `entityId` INTEGER NOT NULL, `favorite` INTEGER NOT NULL)"
                )
            }
            6 -> {
                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `vehicleBatteryCapacity` REAL")
            }
            5 -> {
                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `modelNameId` INTEGER")
                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `fullModelName` TEXT")
                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `registrationId` TEXT")
                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `vin` TEXT")
            }
            4 -> {
                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `canCorr` INTEGER")
            }
            3 -> {
                database.execSQL("ALTER TABLE `CarProperties` ADD COLUMN `transport` INTEGER")
            }
            2 -> {
                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `canTransport` INTEGER")
            }
            1 -> {
                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `parkingPlaceGpslat` REAL")
                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `parkingPlaceGpslng` REAL")
            }

            0 -> {
                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `parkingPlaceName` TEXT")
                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `parkingSpace` TEXT")
            }
            else -> {
                // Adds to CarDetail the same four columns that step 14 adds to Car.
                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `canEdit` INTEGER")
                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `canSetup` INTEGER")
                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `externalHash` TEXT")
                database.execSQL("ALTER TABLE `CarDetail` ADD COLUMN `menuLink` TEXT")
            }
        }
    }
}
