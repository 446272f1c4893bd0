/*
 * Persists the signed-in user's tokens as a row of the Login table and reads them back. upsert
 * writes through an inline insertion adapter whose INSERT OR REPLACE overwrites any row with the
 * same id, all inside a Dao transaction. getLogin maps only the first row it finds, and deleteAll
 * clears the table through a shared statement.
 */
package app.car.db

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.db.SupportSQLiteStatement
import com.prirotor.app.entity.login.LoginDataModel
import com.prirotor.app.repository.AppDatabase

/** Room DAO of the Login table: the one stored sign-in (tokens of the current user). */
class LoginDao(val database: AppDatabase) {
    /**
     * Unlike the other DAOs here, this one writes its insert SQL and binding inline rather than
     * through CarInsertAdapter.
     */
    private val insertAdapter = object : EntityInsertionAdapter<LoginDataModel>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `Login` (`id`,`userGuid`,`accessToken`,`accessTokenExpiresIn`,`refreshToken`,`refreshTokenExpiresIn`,`identityLogin`) VALUES (?,?,?,?,?,?,?)"

        // The seven values bind in the column order of the INSERT, and each nullable field binds
        // NULL when absent. identityLogin is stored as 1 or 0, so false stays distinct from a
        // missing value.
        override fun bind(statement: SupportSQLiteStatement, entity: LoginDataModel) {
            statement.bindLong(1, entity.id)
            entity.userGuid?.let { statement.bindString(2, it) } ?: statement.bindNull(2)
            entity.accessToken?.let { statement.bindString(3, it) } ?: statement.bindNull(3)
            entity.accessTokenExpiresInSeconds?.let { statement.bindLong(4, it) } ?: statement.bindNull(4)
            entity.refreshToken?.let { statement.bindString(5, it) } ?: statement.bindNull(5)
            entity.refreshTokenExpiresInSeconds?.let { statement.bindLong(6, it) } ?: statement.bindNull(6)
            entity.identityLogin?.let { statement.bindLong(7, if (it) 1L else 0L) } ?: statement.bindNull(7)
        }
    }
    private val deleteStatement = CarDeleteQuery(database, 10)

    /** Stores the login, replacing the stored one (same id). */
    fun upsert(login: LoginDataModel) = Dao.inTransaction(database) { insertAdapter.insert(login) }

    /**
     * With LIMIT 1 and firstOrNull, an empty table gives null. Without ORDER BY, SQL does not fix
     * which row comes back when several are stored.
     */
    fun getLogin(): LoginDataModel? = Dao.read(database, RoomSQLiteQuery.acquire("SELECT * FROM Login LIMIT 1", 0)) { c ->
        val id = getColumnIndexOrThrow(c, "id")
        val guid = getColumnIndexOrThrow(c, "userGuid")
        val access = getColumnIndexOrThrow(c, "accessToken")
        val accessIn = getColumnIndexOrThrow(c, "accessTokenExpiresIn")
        val refresh = getColumnIndexOrThrow(c, "refreshToken")
        val refreshIn = getColumnIndexOrThrow(c, "refreshTokenExpiresIn")
        val identity = getColumnIndexOrThrow(c, "identityLogin")
        // id is read with getLong and is never null, while the token and expiry columns come back
        // null on SQL NULL.
        LoginDataModel(
            c.getLong(id), Dao.string(c, guid), Dao.string(c, access), Dao.long(c, accessIn),
            Dao.string(c, refresh), Dao.long(c, refreshIn), Dao.bool(c, identity),
        )
    }.firstOrNull()

    /** Removes the stored login. */
    fun deleteAll() = Dao.execute(database, deleteStatement)
}
