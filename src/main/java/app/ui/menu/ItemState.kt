package app.ui.menu

import app.callbacks.ItemHandler

/** One row of a popup or list menu: its text, optional icon and colours, the click handler and the item's data. */
class ItemState(
    @JvmField val title: CharSequence?,
    @JvmField val handler: ItemHandler? = null,
    @JvmField val payload: Any? = null,
    icon: Int? = null,
    @JvmField val iconTint: Int? = null,
    @JvmField val textColor: Int? = null,
    @JvmField val selected: Boolean = false
) {
    @JvmField val iconResId: Int? = icon

    constructor(label: CharSequence?, onClick: ItemHandler?, data: Any?, selected: Boolean) :
        this(label, onClick, data, null, null, null, selected)

    /** A row with its icon (the dashboard's car menu: ItemState(text, handler, iconRes = ...)). */
    constructor(title: CharSequence?, handler: ItemHandler?, iconRes: Int) : this(title, handler, null, iconRes)

    constructor(title: CharSequence?, drawableResId: Int) : this(title, null, null, drawableResId)
}
