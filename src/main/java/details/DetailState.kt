package details

/** One status row (ItemDetailBinding): a thumbnail, a label and a trailing icon (drawable resources). */
class DetailState(
    @JvmField val label: CharSequence?,
    @JvmField val thumbRes: Int?,
    @JvmField val iconRes: Int?,
)
