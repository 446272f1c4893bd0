package app.gallery

import android.os.Parcelable
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import app.ui.base.BaseViewModel
import com.prirotor.app.entity.gallery.GalleryModel

/** The photo gallery: the photos it pages through (a defect's or an inspection's), by URL. */
class GalleryViewModel(uiState: GallerySavedState) : BaseViewModel() {
    val gallery = ObservableField<GalleryModel>(uiState.gallery)
    val photos = MutableLiveData<List<String>>(uiState.gallery?.imageUrls)

    init {
        registerCallback(gallery) { photos.value = (it as GalleryModel?)?.imageUrls }
    }

    override fun saveState(): Parcelable = GallerySavedState(gallery.get())
}
