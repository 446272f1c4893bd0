package comparators

import app.ui.edit.CardState

/** Sort orders by [kind]: 15 lists defect cards newest first (higher id first), cards without an id last. */
class SortOrderComparator(private val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = when (kind) {
        15 -> compareValues((b as CardState).id ?: Long.MIN_VALUE, (a as CardState).id ?: Long.MIN_VALUE)
        else -> 0
    }
}
