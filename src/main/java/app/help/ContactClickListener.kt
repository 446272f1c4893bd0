package app.help

import app.callbacks.ItemHandler
import com.prirotor.app.R
import app.ui.menu.ItemState

class ContactClickListener(
    val viewModel: HelpViewModel,
    val kind: Int
) : ItemHandler {
    /**
     * Kind 20 posts a tel URI built from the service phone text. Kind 0 posts a tel URI built from the hotline text. Any other kind posts a mailto URI built
     * from the email text.
     */
    override fun onItemClick(itemState: ItemState) {
        when (this.kind) {
            20 -> viewModel.dialogEvent.post("tel://" + viewModel.localization.getTextResource(2131952146))

            0 -> {
                viewModel.dialogEvent.post(
                    "tel://" + viewModel.localization.getTextResource(
                        R.string.dialog_hotline
                    )
                )
            }

            else -> {
                viewModel.dialogEvent.post(
                    "mailto://" + viewModel.localization.getTextResource(
                        R.string.dialog_email
                    )
                )
            }
        }
    }
}
