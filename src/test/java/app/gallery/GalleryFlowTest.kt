package app.gallery

import android.os.Parcel
import app.callbacks.CardHandler
import app.defects.DefectMapper
import app.screen.defects.OpenGalleryAction
import app.ui.edit.CardState
import com.prirotor.app.R
import com.prirotor.app.entity.defect.DefectModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J18: a defect's photos go from its card through the gallery action's arguments into the gallery. */
@RunWith(RobolectricTestRunner::class)
class GalleryFlowTest {
    private val handler = object : CardHandler {
        override fun onCardClicked(card: CardState) {}
        override fun onFavoriteClicked(card: CardState) {}
    }

    @Test
    fun defectPhotosReachTheGalleryAndSurviveRecreation() {
        val cards = DefectMapper().map(listOf(
            DefectModel(11, 1, 2, "Bodywork", "Scratch", true, listOf("h1", "h2")),
            DefectModel(12, 1, 2, "Glass", "Crack", true, emptyList())
        ), handler)
        assertNull("a defect without photos opens no gallery", cards[1].gallery)

        val action = OpenGalleryAction(cards[0].gallery!!)
        assertEquals(R.id.action_defects_to_gallery, action.actionId)
        val args = GalleryFragmentArgs.fromBundle(action.arguments)

        val viewModel = GalleryViewModel(GallerySavedState(null))
        viewModel.gallery.set(args.gallery)
        assertEquals(listOf("h1", "h2").map { "https://mobile.telematics.example/api/v2.1/image/hash/$it?maxSize=false" }, viewModel.photos.value)

        val parcel = Parcel.obtain()
        parcel.writeParcelable(viewModel.saveState(), 0)
        parcel.setDataPosition(0)
        val restored = GalleryViewModel(parcel.readParcelable(GallerySavedState::class.java.classLoader)!!)
        assertEquals(viewModel.photos.value, restored.photos.value)
    }
}
