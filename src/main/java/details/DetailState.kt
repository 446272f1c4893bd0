package details

/**
 * One status row (ItemDetailBinding): a [label] between a [thumbRes] picture and an [iconRes]
 * state icon, e.g. the car's state on the inspection screen with a check or a warning icon.
 */
class DetailState(
    @JvmField val label: CharSequence?,
    @JvmField val thumbRes: Int?,
    @JvmField val iconRes: Int?,
)
