/*
 * Sets the favourite flag for one car. It looks up the first Favorite row for this carId with
 * entityType "car". If none exists, a new row is inserted; otherwise that row's favourite value is
 * updated by its id. Each write runs in its own transaction. Only the database changes; the
 * cache's in-memory list is not touched, so FavoriteCache.isCarFavorite reflects the write only
 * after FavoriteLoader runs again.
 */
package app.auth

import app.car.db.CarDeleteQuery
import app.push.FavoriteInsertAdapter
import com.prirotor.app.entity.favorites.FavoriteModel
import com.prirotor.app.repository.AppDatabase
import cursorutil.CursorUtils
import dbutil.DBUtil
import roomsql.SqlStatement

class FavoriteWriter(private val cache: FavoriteCache, private val carId: Long, private val favorite: Boolean) {
    suspend fun write() {
        var entity: FavoriteModel? = null
        val dao = cache.database.getFavoriteDao()
        val sql = "SELECT * from Favorite WHERE entityId = ? AND entityType = ? LIMIT 1"
        val statement = SqlStatement.acquire(2, sql)

        // Bind indices are 1-based: 1 is entityId and 2 is entityType.
        statement.bindLong(1, carId)
        statement.bindString(2, "car")

        val result = dao.database as AppDatabase
        result.assertNotSuspendingTransaction()
        val source = DBUtil.query(result, statement)

        try {
            val id = CursorUtils.getColumnIndex(source, "id")
            val entityType = CursorUtils.getColumnIndex(source, "entityType")
            val entityId = CursorUtils.getColumnIndex(source, "entityId")
            val favorite = CursorUtils.getColumnIndex(source, "favorite")
            if (source.moveToFirst()) {
                entity = FavoriteModel(
                    id = source.getLong(id),
                    entityType = if (source.isNull(entityType)) null else source.getString(entityType),
                    entityId = source.getLong(entityId),
                    favorite = source.getInt(favorite) != 0
                )
            }
        } finally {
            source.close()
            statement.release()
        }

        // Booleans are stored as integers: true gives 1 and false gives 0.
        val intFavorite = if (favorite) 1 else 0

        if (entity == null) {
            entity = FavoriteModel(
                entityType = "car",
                entityId = carId,
                favorite = favorite
            )

            result.assertNotSuspendingTransaction()
            // endTransaction in finally rolls back the insert unless setTransactionSuccessful was
            // reached.
            result.beginTransaction()
            try {
                (dao.insertAdapter as FavoriteInsertAdapter).insert(entity)
                result.setTransactionSuccessful()
            } finally {
                result.endTransaction()
            }
        } else {
            val currentId = entity.id

            result.assertNotSuspendingTransaction()
            // The statement from dao.updateStatement takes the favourite value at index 1 and the
            // row id at index 2.
            val updateQuery = dao.updateStatement as CarDeleteQuery
            val currentStatement = updateQuery.acquire()
            currentStatement.bindLong(1, intFavorite.toLong())
            currentStatement.bindLong(2, currentId)

            try {
                result.beginTransaction()
                try {
                    currentStatement.executeUpdateDelete()
                    result.setTransactionSuccessful()
                } finally {
                    result.endTransaction()
                }
            } finally {
                // Returns the statement to the query object even if the transaction throws.
                updateQuery.release(currentStatement)
            }
        }
    }
}
