package details

/** One detail row: a thumbnail, a label and an icon (drawable resource ids). */
class DetailState(
    @JvmField val thumbRes: Int?,
    @JvmField val label: CharSequence?,
    @JvmField val iconRes: Int?
)
