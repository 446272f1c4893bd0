package app.auth

import com.prirotor.app.entity.favorites.FavoriteModel
import com.prirotor.app.repository.AppDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query

/**
 * Reads every Favorite row, replaces the cache's entries with them, then passes the same list to
 * the optional callback.
 */
class FavoriteLoader(private val cache: FavoriteCache, private val callback: ((kotlin.collections.List<FavoriteModel>) -> Unit)?) {
    suspend fun load() {
        val entries = ArrayList<FavoriteModel>()

        val dao = cache.database.getFavoriteDao()
        val sql = "SELECT * FROM Favorite"
        val statement = RoomSQLiteQuery.acquire(sql, 0)
        val result = dao.database as AppDatabase
        // The query runs blocking on this thread and is rejected when called inside a suspending
        // transaction.
        result.assertNotSuspendingTransaction()
        val source = query(result, statement, false, null)

        val total: ArrayList<FavoriteModel>
        try {
            val id = getColumnIndexOrThrow(source, "id")
            val entityType = getColumnIndexOrThrow(source, "entityType")
            val entityId = getColumnIndexOrThrow(source, "entityId")
            val favorite = getColumnIndexOrThrow(source, "favorite")

            // Presized to the cursor's row count, so no regrowth while reading.
            total = ArrayList(source.count)
            while (source.moveToNext()) {
                // Favorite is stored as an integer: any nonzero value reads as true.
                val model = FavoriteModel(
                    id = source.getLong(id),
                    entityType = source.getString(entityType),
                    entityId = source.getLong(entityId),
                    favorite = source.getInt(favorite) != 0
                )
                total.add(model)
            }
        } finally {
            // Runs even if a column read throws, so the cursor and statement are never leaked.
            source.close()
            statement.release()
        }

        entries.addAll(total)
        // Set only after the whole read succeeds; a failure leaves the previous entries in place.
        cache.entries = entries

        callback?.invoke(entries)
    }
}
