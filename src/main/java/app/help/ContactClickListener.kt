package app.help

import app.callbacks.ItemHandler
import com.prirotor.app.R
import app.ui.menu.ItemState

class ContactClickListener(
    val viewModel: HelpViewModel,
    val kind: Int
) : ItemHandler {
    /**
     * Kind 20 (the company web row) posts toastEvent, which HelpFragment answers by opening the
     * company web. Kind 0 posts a tel URI built from the hotline text. Any other kind posts a mailto URI built
     * from the email text.
     */
    override fun onItemClick(itemState: ItemState) {
        when (this.kind) {
            20 -> viewModel.toastEvent.post(itemState.title?.toString())

            0 -> {
                viewModel.dialogEvent.post(
                    "tel://" + viewModel.localization.getTextResource(
                        R.string.dialog_hotline
                    )
                )
            }

            else -> {
                viewModel.dialogEvent.post(
                    "mailto:" + viewModel.localization.getTextResource(
                        R.string.dialog_email
                    )
                )
            }
        }
    }
}
