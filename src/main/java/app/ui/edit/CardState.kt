package app.ui.edit

import app.callbacks.CardHandler
import com.prirotor.app.entity.defect.DefectModel
import com.prirotor.app.entity.gallery.GalleryModel

/**
 * One card row (a defect with its photos): texts, image, the side button shown when [favorite],
 * the photos as a gallery and the handler of its clicks.
 */
class CardState(
    @JvmField val id: Long?,
    @JvmField val title: CharSequence?,
    @JvmField val subtitle: CharSequence?,
    @JvmField val imageUrl: String?,
    @JvmField val placeholderRes: Int?,
    @JvmField val favorite: Boolean,
    @JvmField val gallery: GalleryModel?,
    @JvmField val handler: CardHandler?,
    @JvmField val defect: DefectModel? = null
)
