package A0

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

/** Room's EntityInsertionAdapter under the names CarInsertAdapter uses: l() = createQuery, x() = bind. */
abstract class d_2(database: RoomDatabase) : EntityInsertionAdapter<Any>(database) {
    abstract fun l(): String

    abstract fun x(statement: G0.k_2, entity: Any)

    final override fun createQuery(): String = l()

    final override fun bind(statement: SupportSQLiteStatement, entity: Any) = x(G0.k_2(statement), entity)
}
