/*
 * Describes navigation from the defects screen to the gallery. It packs the gallery model into the
 * argument Bundle under the key "gallery".
 */
package app.screen.defects

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.prirotor.app.R
import com.prirotor.app.entity.gallery.GalleryModel
import java.io.Serializable

data class OpenGalleryAction(
	val gallery: GalleryModel,
) : NavDirections {
	override fun getActionId(): Int = R.id.action_defects_to_gallery

	override fun getArguments(): Bundle {
			val result = Bundle()
			// The check is on the class, not the instance. Parcelable wins when GalleryModel
			// implements both interfaces, and a model implementing neither throws
			// UnsupportedOperationException whenever arguments are built.
			if (Parcelable::class.java.isAssignableFrom(GalleryModel::class.java)) {
				result.putParcelable("gallery", gallery as Parcelable)
			} else if (Serializable::class.java.isAssignableFrom(GalleryModel::class.java)) {
				result.putSerializable("gallery", gallery as Serializable)
			} else {
				throw UnsupportedOperationException(GalleryModel::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
			}
			return result
		}

	override fun toString(): String = "OpenGallery(gallery=$gallery)"
}
