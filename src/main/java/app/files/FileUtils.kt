package app.files

import android.net.Uri
import java.io.File

/** The file behind a file:// Uri (also reached as v4.FileUtils). */
object FileUtils {
    @JvmStatic
    fun fromUri(uri: Uri): File? = uri.path?.let { File(it) }

    @JvmStatic
    fun toFile(uri: Uri): File? = fromUri(uri)
}
