package cursorutil

import android.database.Cursor
import androidx.room.util.getColumnIndexOrThrow

/** Room's CursorUtil under the name the favourites DAO code uses: the index of a column, or it throws. */
object CursorUtils {
    @JvmStatic
    fun getColumnIndex(cursor: Cursor, name: String): Int = getColumnIndexOrThrow(cursor, name)
}
