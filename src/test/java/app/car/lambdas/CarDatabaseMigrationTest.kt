/*
 * Runs one migration step against an in-memory SQLite table and reads the table's columns back to
 * check what the step added.
 */
package app.car.lambdas

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CarDatabaseMigrationTest {
    private fun openDatabase(create: String): SupportSQLiteDatabase {
        // A null name gives an in-memory database; at version 1 only onCreate runs on first open,
        // so onUpgrade can stay empty.
        val config = SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
            .name(null)
            .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                override fun onCreate(db: SupportSQLiteDatabase) = db.execSQL(create)
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }).build()
        return FrameworkSQLiteOpenHelperFactory().create(config).writableDatabase
    }

    private fun columns(db: SupportSQLiteDatabase, table: String): List<String> =
        db.query("PRAGMA table_info(`$table`)").use { c -> generateSequence { if (c.moveToNext()) c.getString(1) else null }.toList() }

    @Test
    fun stepAddsItsColumnsToAnOlderTable() {
        val db = openDatabase("CREATE TABLE `Login` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        CarDatabaseMigration(13, 14, 13).migrate(db)
        assertTrue(columns(db, "Login").contains("identityLogin"))
    }
}
