package app.auth

import androidx.room.RoomDatabase

/** Begins a write transaction (RoomDatabase.beginTransaction) as the favourites DAO code names it. */
internal fun RoomDatabase.internalBeginTransaction() = beginTransaction()

/** Ends the transaction; Room then tells its observers which tables changed. */
internal fun RoomDatabase.notifyInvalidation() = endTransaction()
