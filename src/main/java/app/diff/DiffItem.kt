package app.diff

/** A list item that can tell whether another item stands for the same entry (for list updates). */
interface DiffItem {
    fun isSameAs(other: Any?): Boolean
}
