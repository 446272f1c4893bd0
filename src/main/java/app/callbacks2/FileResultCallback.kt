package app.callbacks2

import android.net.Uri
import java.io.File

/**
 * Forwards a result flag and a URI to [callback], using the URI of
 * [receivedFile] when no URI was given.
 */
internal class FileResultCallback(
    private val callback: ((Boolean, Uri) -> Unit)?,
    private val receivedFile: File,
    private val kind: Int
) : (Boolean, Uri?) -> Unit {

    override fun invoke(success: Boolean, uri: Uri?) {
        val cb = callback
        if (success) {
            // A null uri falls back to the file's URI, so the callback always gets a non-null Uri;
            // a null callback drops the result.
            cb?.invoke(true, uri ?: Uri.fromFile(receivedFile))
        } else {
            cb?.invoke(false, uri ?: Uri.fromFile(receivedFile))
        }
    }
}
