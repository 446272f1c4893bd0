package app.callbacks

import app.ui.menu.ItemState

/** Receives the click on a menu row ([ItemState]). */
interface ItemHandler {
    fun onItemClick(item: ItemState)
}
