package G0

import androidx.sqlite.db.SupportSQLiteStatement

/**
 * A SupportSQLiteStatement under the names CarInsertAdapter binds with: q = bindNull, F = bindLong,
 * l = bindString, o = bindDouble (value first, then index).
 */
class k_2(private val statement: SupportSQLiteStatement) {
    fun q(index: Int) = statement.bindNull(index)

    fun F(index: Int, value: Long) = statement.bindLong(index, value)

    fun l(index: Int, value: String) = statement.bindString(index, value)

    fun o(value: Double, index: Int) = statement.bindDouble(index, value)
}
