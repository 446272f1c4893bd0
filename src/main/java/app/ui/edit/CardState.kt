package app.ui.edit

import app.callbacks.CardHandler
import com.prirotor.app.entity.defect.DefectModel
import com.prirotor.app.entity.gallery.GalleryModel

/**
 * One card row (a defect with its photos): texts, image, the side button shown when [favorite],
 * the photos as a gallery and the handler of its clicks.
 */
class CardState(
    val id: Long?,
    val title: CharSequence?,
    val subtitle: CharSequence?,
    val imageUrl: String?,
    val placeholderRes: Int?,
    val favorite: Boolean,
    val gallery: GalleryModel?,
    val handler: CardHandler?,
    val defect: DefectModel? = null
)
