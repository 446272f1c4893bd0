/*
 * Declares the app's Room database with six DAO accessors, and keeps one shared instance in its
 * companion. getInstance builds that instance lazily with double-checked locking on lock, so
 * concurrent first callers get the same object. The builder is given the MIGRATIONS chain. A
 * version gap that the chain can't bridge drops the data and recreates it instead of failing.
 */
package com.prirotor.app.repository

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.car.db.CarDetailDao
import app.car.db.FavoriteDao
import app.car.db.CarPropertiesDao
import app.car.db.LoginDao
import app.car.db.CarDao
import app.car.db.CarCapabilitiesDao
import app.car.lambdas.CarDatabaseMigration

/**
 * Abstract: AppDatabase_Impl supplies the concrete accessors and caches one DAO per type.
 */
abstract class AppDatabase : RoomDatabase() {

    abstract fun getLoginDao(): LoginDao
    abstract fun getCarDao(): CarDao
    abstract fun getCarPropertiesDao(): CarPropertiesDao
    abstract fun getCarCapabilitiesDao(): CarCapabilitiesDao
    abstract fun getFavoriteDao(): FavoriteDao
    abstract fun getCarDetailDao(): CarDetailDao

    companion object {
        /**
         * Volatile so that a thread reading a non-null instance outside the lock sees the fully
         * built database.
         */
        @Volatile
        var instance: AppDatabase? = null

        /**
         * This is the monitor that guards the first build in getInstance.
         */
        val lock = Any()

        /**
         * The one database of the app ("MainDB"), built once from the application context with
         * the migrations below; a version they don't reach, or a downgrade, recreates it.
         */
        fun getInstance(context: Context): AppDatabase {
            if (instance == null) {
                synchronized(lock) {
                    // This is a second check inside the lock: a thread that waited while another
                    // thread built the database returns that instance and doesn't build a second
                    // one.
                    if (instance == null) {
                        // The application context is used so the database never keeps a reference
                        // to the caller's Activity or Service.
                        instance = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "MainDB")
                            .addMigrations(*MIGRATIONS)
                            .fallbackToDestructiveMigrationOnDowngrade()
                            .fallbackToDestructiveMigration()
                            .build()
                    }
                }
            }
            // The cast can't fail here, because instance was set either by this call or by an
            // earlier one.
            return instance as AppDatabase
        }

        // Schema migrations from version 6 up to version 22.
        val MIGRATIONS = arrayOf(
            CarDatabaseMigration(6, 7, 7),
            CarDatabaseMigration(7, 8, 8),
            CarDatabaseMigration(8, 9, 9),
            CarDatabaseMigration(9, 10, 10),
            CarDatabaseMigration(10, 11, 11),
            CarDatabaseMigration(11, 12, 12),
            CarDatabaseMigration(12, 13, 13),
            CarDatabaseMigration(13, 14, 14),
            CarDatabaseMigration(14, 15, 15),
            CarDatabaseMigration(15, 16, 0),
            CarDatabaseMigration(16, 17, 1),
            CarDatabaseMigration(17, 18, 2),
            CarDatabaseMigration(18, 19, 3),
            CarDatabaseMigration(19, 20, 4),
            CarDatabaseMigration(20, 21, 5),
            CarDatabaseMigration(21, 22, 6),
        )
    }
}
