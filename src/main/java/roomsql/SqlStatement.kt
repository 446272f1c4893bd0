package roomsql

import androidx.room.RoomSQLiteQuery

/** Room's pooled RoomSQLiteQuery, acquired with its argument count first. */
object SqlStatement {
    @JvmStatic
    fun acquire(argumentCount: Int, sql: String): RoomSQLiteQuery = RoomSQLiteQuery.acquire(sql, argumentCount)
}
