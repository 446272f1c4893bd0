package comparators

import com.prirotor.app.entity.reservation.ReservationModel

/** Sort orders by [kind]: 12 puts reservations in order of their start, unknown starts last. */
class SelectorComparator(private val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = when (kind) {
        12 -> compareValues((a as ReservationModel).timeFrom ?: java.util.Date(Long.MAX_VALUE), (b as ReservationModel).timeFrom ?: java.util.Date(Long.MAX_VALUE))
        else -> 0
    }
}
