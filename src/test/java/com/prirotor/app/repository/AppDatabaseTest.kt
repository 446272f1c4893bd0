/*
 * Checks the app's Room database on the file "MainDB". Each DAO stores its models and reads them
 * back, and favourites go through FavoriteCache, FavoriteWriter and FavoriteLoader. Older schemas
 * are built by hand with plain SQLite before Room first opens the file: a version 6 file migrates
 * to 22, a version 5 file is rebuilt empty, and a version 6 file lacking CarCapabilities is
 * refused. Each test starts with no singleton and no file, and closes the singleton afterwards.
 * Queries run on a worker thread through background.
 */
package com.prirotor.app.repository

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import app.auth.FavoriteCache
import app.auth.FavoriteLoader
import app.auth.FavoriteWriter
import app.car.capabilities.CarCapabilities
import app.car.model.ActiveCar
import app.car.model.CarLocation
import app.car.model.CarProperty
import app.car.model.GpsPoint
import app.menu.MenuLink
import com.prirotor.app.entity.car.CarDetailModel
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.car.CarPropertiesModel
import com.prirotor.app.entity.login.LoginDataModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    /**
     * Both Room's singleton and the hand-built helper in createVersion6 open their file through
     * this context.
     */
    private val app = RuntimeEnvironment.getApplication()

    // Room refuses queries on the main thread, as the app's build does: run them off it.
    private fun <T> background(block: () -> T): T {
        // Each call gets its own executor, shut down in finally, so no worker thread outlives the
        // block.
        val executor = Executors.newSingleThreadExecutor()
        try {
            // get blocks the test thread until the block ends, so a failed assertion inside it
            // still fails the test.
            return executor.submit(block).get()
        } catch (e: java.util.concurrent.ExecutionException) {
            // Unwrapping ExecutionException hands the test the block's own AssertionError or
            // IllegalStateException; migrationLeavingTheSchemaWrongIsRefused checks that type.
            throw e.cause!!
        } finally {
            executor.shutdown()
        }
    }

    @Before
    fun reset() {
        // The singleton is cleared as well as the file deleted, or getInstance would return a
        // database opened on the file of an earlier test.
        AppDatabase.instance = null
        app.deleteDatabase("MainDB")
    }

    @After
    fun close() {
        // Closing releases the file, so the next test's deleteDatabase can remove it.
        AppDatabase.instance?.close()
        AppDatabase.instance = null
    }

    @Test
    fun daosStoreAndReadBack() = background {
        val db = AppDatabase.getInstance(app)
        db.getLoginDao().upsert(LoginDataModel(userGuid = "u-1", accessToken = "a", accessTokenExpiresInSeconds = 3600, identityLogin = true))
        val login = db.getLoginDao().getLogin()!!
        assertEquals("u-1", login.userGuid)
        // The stored expiry reads back as a Long, 3600L.
        assertEquals(3600L, login.accessTokenExpiresInSeconds)
        assertEquals(true, login.identityLogin)

        val box = ActiveCar("BOX", "AA:BB", "seed", Date(5000), listOf("CmdLock"), "XM")
        db.getCarDao().insertAll(listOf(CarModel(7, "Octavia", "1AB2345", boxInfo = box, tankCapacity = 50.5, menuLinks = listOf(MenuLink("Chat", "https://x")))))
        val car = db.getCarDao().getAll().single()
        assertEquals("Octavia - 1AB2345", car.singleLineName)
        // The ActiveCar, with its Date and command list, comes back equal as a whole.
        assertEquals(box, car.boxInfo)
        // A delta of 0.0 asks for the exact stored REAL.
        assertEquals(50.5, car.tankCapacity!!, 0.0)
        assertEquals("https://x", db.getCarDao().get(7)!!.menuLinks!!.single().url)

        val detail = CarDetailModel(7, fuelName = "Diesel", canCorrectLogBook = true, parkingPlaceGps = GpsPoint(50.1, 14.4), vin = "VIN1")
        db.getCarDetailDao().insert(detail)
        // The detail, including its GpsPoint, comes back equal to the inserted one.
        assertEquals(detail, db.getCarDetailDao().getById(7))

        db.getCarPropertiesDao().insert(CarPropertiesModel(7, Date(1000), listOf(CarProperty("fuel", "40", Date(900))), CarLocation(50.0, 14.0), hidden = 2, isPrivate = true))
        val props = db.getCarPropertiesDao().getByCarId(7)!!
        assertEquals(Date(1000), props.dataTime)
        assertEquals("40", props.properties!!.single().value)
        assertEquals(14.0, props.location!!.lng!!, 0.0)
        assertEquals(true, props.isPrivate)

        db.getCarCapabilitiesDao().insert(CarCapabilities(7, listOf("CmdHorn")))
        // The capability list stored for car 7 contains "CmdHorn", so hasCommand with a null
        // second argument finds it.
        assertTrue(db.getCarCapabilitiesDao().get(7)!!.hasCommand("CmdHorn", null))

        // clearAllTables empties every table; the login and car DAOs are checked as samples.
        db.clearAllTables()
        assertNull(db.getLoginDao().getLogin())
        assertTrue(db.getCarDao().getAll().isEmpty())
    }

    @Test
    fun favoritesAreWrittenAndLoaded() = background {
        val cache = FavoriteCache(AppDatabase.getInstance(app))
        // The writer and loader calls run inside a blocking coroutine on the worker thread.
        runBlocking {
            FavoriteWriter(cache, 7, true).write()
            // With a null callback the loader only fills the cache from the table.
            FavoriteLoader(cache, null).load()
            assertTrue(cache.isCarFavorite(7))
            // a second write updates the same row
            FavoriteWriter(cache, 7, false).write()
            var loaded: List<*>? = null
            FavoriteLoader(cache) { loaded = it }.load()
            // One loaded row after two writes for car 7 shows that the second write replaced the
            // first instead of adding a row.
            assertEquals(1, loaded!!.size)
            assertFalse(cache.isCarFavorite(7))
        }
    }

    /**
     * Writes MainDB with a plain SQLite helper stamped with version (6 by default). It creates
     * three old-layout tables with one row each, and extra may add more tables. onUpgrade stays
     * empty because the file is always new here.
     */
    private fun createVersion6(version: Int = 6, extra: (SupportSQLiteDatabase) -> Unit = {}) {
        val config = SupportSQLiteOpenHelper.Configuration.builder(app).name("MainDB")
            .callback(object : SupportSQLiteOpenHelper.Callback(version) {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    db.execSQL("CREATE TABLE `Login` (`id` INTEGER NOT NULL, `userGuid` TEXT, `accessToken` TEXT, `accessTokenExpiresIn` INTEGER, `refreshToken` TEXT, `refreshTokenExpiresIn` INTEGER, PRIMARY KEY(`id`))")
                    db.execSQL("CREATE TABLE `Car` (`id` INTEGER NOT NULL, `fullModelName` TEXT, `registrationId` TEXT, `nick` TEXT, `gsmOnline` INTEGER, `boxInfo` TEXT, `tankCapacity` REAL, `pricePerKm` REAL, `currency` TEXT, `iBeacon` TEXT, `requestTakeOver` INTEGER, PRIMARY KEY(`id`))")
                    db.execSQL("CREATE TABLE `CarDetail` (`idCar` INTEGER, `dataTime` INTEGER, `properties` TEXT, `requestTakeOver` INTEGER, PRIMARY KEY(`idCar`))")
                    db.execSQL("INSERT INTO `Login` (`id`, `userGuid`, `accessToken`) VALUES (1, 'old-user', 'old-token')")
                    db.execSQL("INSERT INTO `Car` (`id`, `nick`) VALUES (3, 'Old car')")
                    db.execSQL("INSERT INTO `CarDetail` (`idCar`, `dataTime`) VALUES (3, 2000)")
                    extra(db)
                }
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }).build()
        // Reading writableDatabase runs onCreate and stamps the version. close releases the file
        // so Room can open it next.
        FrameworkSQLiteOpenHelperFactory().create(config).apply { writableDatabase; close() }
    }

    @Test
    fun version6IsMigratedTo22() {
        // This version 6 file has a CarCapabilities table, which the migrations do not create, so
        // the migrated schema matches what Room expects.
        createVersion6 { it.execSQL("CREATE TABLE `CarCapabilities` (`id` INTEGER, `boxProperties` TEXT, PRIMARY KEY(`id`))") }
        background {
            val db = AppDatabase.getInstance(app)
            assertEquals("old-token", db.getLoginDao().getLogin()!!.accessToken)
            assertEquals("Old car", db.getCarDao().get(3)!!.nick)
            // the old CarDetail table is CarProperties now
            assertEquals(Date(2000), db.getCarPropertiesDao().getByCarId(3)!!.dataTime)
            // The file's own version shows that the migrations reached 22.
            assertEquals(22, db.openHelper.readableDatabase.version)
        }
    }

    @Test
    fun aVersionTheMigrationsDoNotReachIsRecreated() {
        // Stamped 5, below any migration, the file is rebuilt, so the login row written in
        // onCreate is gone.
        createVersion6(version = 5)
        background {
            val db = AppDatabase.getInstance(app)
            assertNull(db.getLoginDao().getLogin())
            assertEquals(22, db.openHelper.readableDatabase.version)
        }
    }

    @Test
    fun migrationLeavingTheSchemaWrongIsRefused() {
        createVersion6() // no CarCapabilities table: the migrations never create it
        // runCatching around background catches the unwrapped exception. Room's schema check names
        // the missing table in its message.
        val error = runCatching { background { AppDatabase.getInstance(app).getLoginDao().getLogin() } }.exceptionOrNull()
        assertTrue(error.toString(), error is IllegalStateException && "CarCapabilities" in error.message!!)
    }
}
