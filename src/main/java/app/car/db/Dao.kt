/*
 * Collects the Room plumbing the DAOs share: reading rows from a pooled query, running a shared
 * statement, and wrapping work in a transaction. read, inTransaction and execute each first assert
 * that the database is not inside a suspending transaction. read and execute hand their query or
 * statement back in finally blocks, even when a row mapper or the update throws.
 */
package app.car.db

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.query

/** What the DAOs share: reading rows, running a shared statement, writing in a transaction. */
internal object Dao {
    fun <T> read(db: RoomDatabase, statement: RoomSQLiteQuery, row: (Cursor) -> T): List<T> {
        db.assertNotSuspendingTransaction()
        val cursor = query(db, statement, false, null)
        try {
            // cursor.count presizes the list, and the mapper is called once per row, in cursor
            // order.
            val rows = ArrayList<T>(cursor.count)
            while (cursor.moveToNext()) rows.add(row(cursor))
            return rows
        } finally {
            cursor.close()
            statement.release()
        }
    }

    fun <T> inTransaction(db: RoomDatabase, block: () -> T): T {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            val result = block()
            // The transaction is marked successful only when block returns, so an exception leaves
            // it unmarked and endTransaction rolls it back.
            db.setTransactionSuccessful()
            return result
        } finally {
            db.endTransaction()
        }
    }

    /** Runs a shared statement; args are bound in order (Long or String). */
    fun execute(db: RoomDatabase, shared: SharedSQLiteStatement, vararg args: Any) {
        db.assertNotSuspendingTransaction()
        val statement = shared.acquire()
        // Binding indexes are 1-based, so args[0] binds to index 1. Any argument that is not a
        // Long, such as an Int 5, binds as the string "5".
        args.forEachIndexed { i, arg ->
            if (arg is Long) statement.bindLong(i + 1, arg) else statement.bindString(i + 1, arg.toString())
        }
        try {
            inTransaction(db) { statement.executeUpdateDelete() }
        } finally {
            shared.release(statement)
        }
    }

    fun byId(sql: String, id: Long): RoomSQLiteQuery = RoomSQLiteQuery.acquire(sql, 1).also { it.bindLong(1, id) }

    /**
     * These readers turn SQL NULL into null instead of a zero. bool treats any nonzero int as
     * true.
     */
    fun string(c: Cursor, i: Int): String? = if (c.isNull(i)) null else c.getString(i)
    fun long(c: Cursor, i: Int): Long? = if (c.isNull(i)) null else c.getLong(i)
    fun double(c: Cursor, i: Int): Double? = if (c.isNull(i)) null else c.getDouble(i)
    fun bool(c: Cursor, i: Int): Boolean? = if (c.isNull(i)) null else c.getInt(i) != 0
}
