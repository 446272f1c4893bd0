package app.car.db

import app.push.FavoriteInsertAdapter
import com.prirotor.app.repository.AppDatabase

/**
 * Room DAO of the Favorite table. Its queries run in FavoriteLoader and FavoriteWriter, which use
 * these statements.
 */
class FavoriteDao(@JvmField val database: AppDatabase) {
    @JvmField
    val insertAdapter = FavoriteInsertAdapter(database)
    @JvmField
    val updateStatement = CarDeleteQuery(database, 9)
    @JvmField
    val deleteAllStatement = CarDeleteQuery(database, 8)

    fun deleteAll() = Dao.execute(database, deleteAllStatement)
}
