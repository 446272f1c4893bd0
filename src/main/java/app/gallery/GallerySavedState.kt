package app.gallery

import android.os.Parcelable
import com.prirotor.app.entity.gallery.GalleryModel
import kotlinx.parcelize.Parcelize

/** The gallery's UI state kept across re-creation: the photos shown. */
@Parcelize
class GallerySavedState(val gallery: GalleryModel?) : Parcelable
