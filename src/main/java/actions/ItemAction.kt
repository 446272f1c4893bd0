package actions

import app.callbacks.ItemHandler
import app.help.HelpViewModel
import app.ui.menu.ItemState
import com.prirotor.app.entity.menu.MenuLinkModel

/** Kind-indexed item click action: 26 opens the help menu link [payload] of [owner]. */
class ItemAction(private val kind: Int, private val owner: Any, private val payload: Any?) : ItemHandler {
    override fun onItemClick(item: ItemState) {
        when (kind) {
            else -> (owner as HelpViewModel).dialogEvent.post((payload as MenuLinkModel).url)
        }
    }
}
