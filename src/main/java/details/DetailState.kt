package details

/** One status row (ItemDetailBinding): a thumbnail, a label and a trailing icon (drawable resources). */
class DetailState(
    @JvmField val thumbRes: Int?,
    @JvmField val label: CharSequence?,
    @JvmField val iconRes: Int?,
)
