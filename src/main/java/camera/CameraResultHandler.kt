package camera

import android.net.Uri
import app.ui.edit.PhotoItem
import com.prirotor.app.entity.photo.PhotoView.PhotoStatus

/**
 * The result of the camera app that took [photo] (MainActivity's photo result callback; kind 3):
 * when a picture was taken into the photo's file, the photo shows it and counts as TAKEN. Then
 * [callback] is told the outcome either way.
 */
class CameraResultHandler(
    private val kind: Int,
    private val photo: PhotoItem,
    private val callback: (Any?) -> Any?,
) : (Boolean) -> Any? {
    override fun invoke(taken: Boolean): Any? {
        if (taken) {
            val context = photo.owner?.requirementsMapper?.context
            val file = if (context != null) photo.getPhotoFile(context, false) else null
            // A camera that reports success without writing the file leaves the photo as it was.
            if (file != null && file.exists() && file.length() > 0L) {
                photo.image.set(Uri.fromFile(file))
                photo.status.set(PhotoStatus.TAKEN)
            }
        }
        return callback(taken)
    }
}
