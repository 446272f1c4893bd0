/*
 * Binds each FavoriteModel to Room's prepared insert for the Favorite table; Room builds the
 * statement from createQuery and calls bind once per entity.
 */
package app.push

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import com.prirotor.app.entity.favorites.FavoriteModel

/** Inserts Favorite rows; id 0 lets SQLite assign the next AUTOINCREMENT id. */
class FavoriteInsertAdapter(database: RoomDatabase) : EntityInsertionAdapter<FavoriteModel>(database) {
    override fun createQuery(): String =
        "INSERT OR ABORT INTO `Favorite` (`id`,`entityType`,`entityId`,`favorite`) VALUES (nullif(?, 0),?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: FavoriteModel) {
        statement.bindLong(1, entity.id)
        // A null entityType is bound as an empty string, because the column is NOT NULL.
        statement.bindString(2, entity.entityType ?: "")
        statement.bindLong(3, entity.entityId)
        // The boolean favorite is stored as 1 or 0.
        statement.bindLong(4, if (entity.favorite) 1L else 0L)
    }
}
