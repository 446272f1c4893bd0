/*
 * Each defect yields exactly one card, in input order, and every card gets the same handler. The
 * defect's photo URLs decide the card's image, its favorite flag and whether it carries a gallery.
 */
package app.defects

import app.callbacks.CardHandler
import app.ui.edit.CardState
import com.prirotor.app.entity.defect.DefectModel
import com.prirotor.app.entity.gallery.GalleryModel
import app.util.imageUrl

/** Turns the server's defects into card rows; each photo hash becomes its image URL. */
class DefectMapper {
    fun map(defects: List<DefectModel>, handler: CardHandler): List<CardState> = defects.map { defect ->
        val urls = defect.imageHash.orEmpty().map { imageUrl("https://mobile.telematics.example/api/v2.1/image/hash/$it?maxSize=false") }
        // A null or empty hash list gives no image, favorite false and no gallery. Otherwise the
        // first URL is the card image and all URLs go to the gallery.
        CardState(
            id = defect.idDamage,
            title = defect.categoryName,
            subtitle = defect.description,
            imageUrl = urls.firstOrNull(),
            placeholderRes = null,
            favorite = urls.isNotEmpty(),
            gallery = if (urls.isNotEmpty()) GalleryModel(urls) else null,
            handler = handler,
            defect = defect
        )
    }
}
