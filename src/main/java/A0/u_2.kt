package A0

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

/** Room's SharedSQLiteStatement under the name CarDeleteQuery uses: l() = createQuery. */
abstract class u_2(database: RoomDatabase) : SharedSQLiteStatement(database) {
    abstract fun l(): String

    final override fun createQuery(): String = l()
}
