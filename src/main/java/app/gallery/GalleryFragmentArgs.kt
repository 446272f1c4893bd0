package app.gallery

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.prirotor.app.entity.gallery.GalleryModel

/** Arguments of the gallery: the photos to show, as the defects and inspection screens pass them ("gallery"). */
class GalleryFragmentArgs(val gallery: GalleryModel) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GalleryFragmentArgs {
            bundle.classLoader = GalleryFragmentArgs::class.java.classLoader
            require(bundle.containsKey("gallery")) { "Required argument \"gallery\" is missing and does not have an android:defaultValue" }
            return GalleryFragmentArgs(bundle.getParcelable<Parcelable>("gallery") as GalleryModel)
        }
    }
}
