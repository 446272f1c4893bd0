package app.trips

import app.diff.DiffItem
import app.maps.GeoPoint

/**
 * One entry of the log book list: a day header or a ride/refueling row. The selected entry is
 * drawn on the map: its track with stops, start and end, and the camera fits [userPoint] and
 * [carPoint].
 */
abstract class TripItem : DiffItem {
    abstract val key: String?

    /** Same entry of the log book: same kind of row with the same key. */
    override fun isSameAs(other: Any?): Boolean =
        other is TripItem && other.javaClass == javaClass && other.key == key

    open val tripId: String? get() = null
    open val track: List<GeoPoint>? get() = null
    open val stops: List<GeoPoint>? get() = null
    open val start: GeoPoint? get() = null
    open val end: GeoPoint? get() = null
    open val userPoint: GeoPoint? get() = start
    open val carPoint: GeoPoint? get() = end

    /** The list position this entry was last bound at (MixedListAdapter). */
    var position: Int = -1
}
