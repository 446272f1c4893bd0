/*
 * Concrete Room database: it builds the SQLite open helper from the configuration, tracks changes
 * on six tables, and creates one DAO of each type on first use. createOpenHelper wraps the schema
 * delegate in a RoomOpenHelper. onCreated and onOpened are the hooks that delegate calls, and
 * onOpened stores the connection and starts change tracking. Each DAO getter has its own volatile
 * field and uses double-checked locking on this, so all callers share one DAO per type.
 * clearAllTables empties every table in one transaction, then checkpoints the log and compacts the
 * file.
 */
package com.prirotor.app.repository

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.car.db.CarDetailDao
import app.car.db.FavoriteDao
import app.car.db.CarPropertiesDao
import app.car.db.LoginDao
import app.car.db.CarDao
import app.car.db.CarCapabilitiesDao
import app.storage.AppDatabaseSchema
import java.util.Collections

class AppDatabase_Impl : AppDatabase() {
    /**
     * Each of these six fields stays null until its getter first runs; volatile lets the getter's
     * unlocked read see a completely set reference.
     */
    @Volatile
    private var _loginInstance: LoginDao? = null

    /**
     * This field is the cache for getCarDao; getCarDetailDao uses _carDetailDaoInstance.
     */
    @Volatile
    private var _carDetailInstance: CarDao? = null

    @Volatile
    private var _favoriteDaoInstance: FavoriteDao? = null

    @Volatile
    private var _carPropertiesDaoInstance: CarPropertiesDao? = null

    @Volatile
    private var _carCapabilitiesDaoInstance: CarCapabilitiesDao? = null

    @Volatile
    private var _carDetailDaoInstance: CarDetailDao? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The same identity hash is passed in both hash positions, so an opened file is checked
        // against this one value.
        val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config,
            AppDatabaseSchema(this, 16), AppDatabaseSchema.IDENTITY_HASH, AppDatabaseSchema.IDENTITY_HASH)
        // The helper keeps the configured file name and callback, and the configured factory
        // decides how the SQLite file is actually opened.
        return config.let {
            SupportSQLiteOpenHelper.Configuration.builder(it.context)
                .name(it.name)
                .callback(_openCallback)
                .build()
        }.let {
            config.sqliteOpenHelperFactory.create(it)
        }
    }

    /** Called by the open delegate when a new database got its tables. */
    fun onCreated(db: SupportSQLiteDatabase) {
        // mCallbacks is null when the builder added no callbacks, and then nothing runs.
        mCallbacks?.forEach { it.onCreate(db) }
    }

    /** Called by the open delegate: the opened database becomes this one's and changes are tracked. */
    fun onOpened(db: SupportSQLiteDatabase) {
        // The connection is stored first so that the tracker and the onOpen callbacks work on this
        // open database.
        mDatabase = db
        internalInitInvalidationTracker(db)
        mCallbacks?.forEach { it.onOpen(db) }
    }

    /**
     * The two empty maps mean there are no shadow tables and no views. The tracked table names
     * that follow must match the DELETE list in clearAllTables.
     */
    override protected fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this,
        HashMap<String, String>(0), HashMap<String, kotlin.collections.Set<kotlin.String>>(0),
        "Login", "Car", "CarProperties", "CarCapabilities", "Favorite", "CarDetail")

    public override fun clearAllTables() {
        // This fails on the main thread unless the builder allowed main-thread queries, because
        // the deletes and VACUUM block.
        super.assertNotMainThread()
        val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
        try {
            // All six deletes share one transaction. If any of them throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back, so no table is
            // left half cleared.
            super.beginTransaction()
            _db.execSQL("DELETE FROM `Login`")
            _db.execSQL("DELETE FROM `Car`")
            _db.execSQL("DELETE FROM `CarProperties`")
            _db.execSQL("DELETE FROM `CarCapabilities`")
            _db.execSQL("DELETE FROM `Favorite`")
            _db.execSQL("DELETE FROM `CarDetail`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // This runs even after a failure. A full WAL checkpoint copies the logged pages into
            // the main file so that VACUUM can then shrink it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            // VACUUM can't run inside a transaction, so it is skipped when this call was nested in
            // an outer transaction that is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, kotlin.collections.List<Class<*>>>
            {
        // Every DAO maps to an empty list, meaning none of them needs a type converter.
        val _typeConvertersMap: HashMap<Class<*>, kotlin.collections.List<Class<*>>>
                = HashMap<Class<*>, kotlin.collections.List<Class<*>>>()
        _typeConvertersMap.put(LoginDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(CarDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(CarPropertiesDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(CarCapabilitiesDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(FavoriteDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(CarDetailDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    override fun getRequiredAutoMigrationSpecs(): kotlin.collections.Set<Class<out AutoMigrationSpec>> {
        // The set is empty because there are no auto-migrations; schema changes go through the
        // migrations added in AppDatabase.getInstance.
        val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
            kotlin.collections.List<Migration> {
        // No auto-migrations are returned, whatever specs are passed in.
        val _autoMigrations: ArrayList<Migration> = ArrayList<Migration>()
        return _autoMigrations
    }

    public override fun getLoginDao(): LoginDao {
        // This is the fast path without locking; the lock is taken only while the cached DAO is
        // still null.
        if (_loginInstance != null) {
                    return _loginInstance!!;
                } else {
                    synchronized(this) {
                        // The field is checked again under the lock, so two threads that race past
                        // the first check create one LoginDao, not two.
                        if(_loginInstance == null) {
                            _loginInstance = LoginDao(this);
                        }
                        // This returns inside the lock, giving either the DAO just stored or the
                        // one stored by the thread that got there first.
                        return _loginInstance!!;
                    }
                }
    }

    public override fun getCarDao(): CarDao {
        // This is the same double-checked pattern as getLoginDao, with the cache in
        // _carDetailInstance.
        if (_carDetailInstance != null) {
                    return _carDetailInstance!!;
                } else {
                    synchronized(this) {
                        if(_carDetailInstance == null) {
                            _carDetailInstance = CarDao(this);
                        }
                        return _carDetailInstance!!;
                    }
                }
    }

    public override fun getCarPropertiesDao(): CarPropertiesDao {
        if (_carPropertiesDaoInstance != null) {
                    return _carPropertiesDaoInstance!!;
                } else {
                    synchronized(this) {
                        if(_carPropertiesDaoInstance == null) {
                            // The DAO is built once with this database and then reused on every
                            // later call.
                            _carPropertiesDaoInstance = CarPropertiesDao(this);
                        }
                        return _carPropertiesDaoInstance!!;
                    }
                }
    }

    public override fun getCarCapabilitiesDao(): CarCapabilitiesDao {
        if (_carCapabilitiesDaoInstance != null) {
                    return _carCapabilitiesDaoInstance!!;
                } else {
                    synchronized(this) {
                        if(_carCapabilitiesDaoInstance == null) {
                            // The same pattern applies here: the DAO is created at most once per
                            // database instance.
                            _carCapabilitiesDaoInstance = CarCapabilitiesDao(this);
                        }
                        return _carCapabilitiesDaoInstance!!;
                    }
                }
    }

    public override fun getFavoriteDao(): FavoriteDao {
        if (_favoriteDaoInstance != null) {
                    return _favoriteDaoInstance!!;
                } else {
                    synchronized(this) {
                        if(_favoriteDaoInstance == null) {
                            // If two callers arrive together, one builds the FavoriteDao and the
                            // other waits on this and then reuses it.
                            _favoriteDaoInstance = FavoriteDao(this);
                        }
                        return _favoriteDaoInstance!!;
                    }
                }
    }

    public override fun getCarDetailDao(): CarDetailDao {
        if (_carDetailDaoInstance != null) {
                    return _carDetailDaoInstance!!;
                } else {
                    synchronized(this) {
                        if(_carDetailDaoInstance == null) {
                            // The DAO is stored in _carDetailDaoInstance, which is a separate
                            // field from the CarDao cache.
                            _carDetailDaoInstance = CarDetailDao(this);
                        }
                        return _carDetailDaoInstance!!;
                    }
                }
    }
}
