/*
 * Describes the navigation action that opens the gallery dialog, packing the GalleryModel into the
 * argument Bundle under the key "gallery".
 */
package app.inspect

import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.IdRes
import androidx.navigation.NavDirections
import com.prirotor.app.R
import com.prirotor.app.entity.gallery.GalleryModel
import java.io.Serializable

public data class OpenGalleryDirections(public val gallery: GalleryModel) : NavDirections {
    @IdRes
    public override fun getActionId(): Int = R.id.action_open_gallery_dialog

    public override fun getArguments(): Bundle {
            val __result = Bundle()
            // The check looks at the declared class, so the branch is the same on every call;
            // Parcelable wins when both interfaces are implemented, and the exception is thrown
            // only if neither is.
            if (Parcelable::class.java.isAssignableFrom(GalleryModel::class.java)) {
                __result.putParcelable("gallery", this.gallery as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(GalleryModel::class.java)) {
                __result.putSerializable("gallery", this.gallery as Serializable)
            } else {
                throw UnsupportedOperationException("${GalleryModel::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
            }
            return __result
        }

    public override fun toString(): String = "OpenGallery(gallery=$gallery)"
}
