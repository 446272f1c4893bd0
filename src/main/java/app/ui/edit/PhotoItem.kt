package app.ui.edit

import android.content.Context
import android.net.Uri
import androidx.databinding.ObservableField
import com.prirotor.app.entity.photo.PhotoView
import java.io.File

/**
 * One photo an inspection requires: its [image] once taken and its upload [status]. The photo and
 * its last status are kept as files in the app's storage, so they survive the process.
 */
class PhotoItem(
    val id: Long?,
    val title: CharSequence?,
    val subtitle: CharSequence?,
    /** The inspection view model the row belongs to (the row tells it which photo was picked). */
    val owner: inspect.InspectionViewModel?,
    val status: ObservableField<PhotoView.PhotoStatus>,
    val image: ObservableField<Uri?>
) {
    /** The photo's image file; with [create] its folder and an empty file are made first. */
    fun getPhotoFile(context: Context, create: Boolean): File? {
        val dir = File(context.filesDir, "inspection")
        val file = File(dir, "photo_$id.jpg")
        if (create && (dir.exists() || dir.mkdirs()) && !file.exists()) file.createNewFile()
        return file
    }

    /** The file that holds the name of the photo's last status. */
    fun getStatusFile(context: Context): File? {
        val dir = File(context.filesDir, "inspection")
        if (!dir.exists()) dir.mkdirs()
        return File(dir, "photo_$id.status")
    }
}
