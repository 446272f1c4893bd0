/*
 * Reads every Favorite row through the Room database held by the cache and maps each cursor row to
 * a FavoriteModel. The list is then stored in the cache and passed to the optional callback. The
 * query runs directly on the calling coroutine's thread.
 */
package app.auth

import com.prirotor.app.entity.favorites.FavoriteModel
import com.prirotor.app.repository.AppDatabase
import cursorutil.CursorUtils
import dbutil.DBUtil
import roomsql.SqlStatement

class FavoriteLoader(private val cache: FavoriteCache, private val callback: ((kotlin.collections.List<FavoriteModel>) -> Unit)?) {
    suspend fun load() {
        val entries = ArrayList<FavoriteModel>()

        val dao = cache.database.getFavoriteDao()
        val sql = "SELECT * FROM Favorite"
        val statement = SqlStatement.acquire(0, sql)
        val result = dao.database as AppDatabase
        result.assertNotSuspendingTransaction()
        val source = DBUtil.query(result, statement)

        val total: ArrayList<FavoriteModel>
        try {
            val id = CursorUtils.getColumnIndex(source, "id")
            val entityType = CursorUtils.getColumnIndex(source, "entityType")
            val entityId = CursorUtils.getColumnIndex(source, "entityId")
            val favorite = CursorUtils.getColumnIndex(source, "favorite")

            // Presized to the cursor's row count.
            total = ArrayList(source.count)
            while (source.moveToNext()) {
                val model = FavoriteModel(
                    id = source.getLong(id),
                    entityType = if (source.isNull(entityType)) null else source.getString(entityType),
                    entityId = source.getLong(entityId),
                    favorite = source.getInt(favorite) != 0
                )
                total.add(model)
            }
        } finally {
            // The cursor is closed and the statement released even if reading a row throws.
            source.close()
            statement.release()
        }

        entries.addAll(total)
        // Reached only after a full read, so an exception leaves the cache unchanged and skips the
        // callback.
        cache.entries = entries

        callback?.invoke(entries)
    }
}
