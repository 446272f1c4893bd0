/*
 * Static helpers: a lowercase hex digit table, add and remove on nullable lists that are kept free
 * of duplicates, and the default locale list.
 */
package app.util2

import androidx.core.os.LocaleListCompat

object CommonUtils {

    @JvmField
    val HEX_DIGITS = charArrayOf(
        '0', '1', '2', '3',
        '4', '5', '6', '7',
        '8', '9', 'a', 'b',
        'c', 'd', 'e', 'f'
    )

    @kotlin.jvm.JvmStatic
    fun removeUnique(obj: Any?, list: ArrayList<Any?>?): ArrayList<Any?>? {
        var list = list
        if (list != null) {
            list.remove(obj)
            // An emptied list becomes null, so callers keep null rather than an empty list.
            if (list.isEmpty()) list = null
        }
        return list
    }

    @kotlin.jvm.JvmStatic
    fun addUnique(obj: Any?, list: ArrayList<Any?>?): ArrayList<Any?> {
        var list = list
        if (list == null) {
            list = ArrayList()
        }
        if (!list.contains(obj)) {
            list.add(obj)
        }
        return list
    }

    @JvmStatic
    fun getLocaleInstance(): LocaleListCompat {
        return LocaleListCompat.getDefault()
    }

}
