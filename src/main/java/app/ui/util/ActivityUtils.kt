package app.ui.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.format.DateUtils
import app.logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.util.Date

/** Helpers for the app's activity: restart, day headers, and shrinking photos before upload. */
object ActivityUtils {
    private const val MAX_IMAGE_SIDE = 1920
    private const val JPEG_QUALITY = 80

    /** Starts the app's launcher activity again in a fresh task. */
    @JvmStatic fun restart(context: Context) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    /** The day of [date] with its weekday, in the device's locale. */
    @JvmStatic fun formatDate(context: Context, date: Date?): String =
        if (date == null) "" else DateUtils.formatDateTime(
            context, date.time, DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR
        )

    /**
     * Scales the photo in [file] down to at most [MAX_IMAGE_SIDE] px a side as a JPEG in the cache
     * and hands its Uri to [onReduced] on the main thread; null when it could not be reduced.
     */
    @JvmStatic fun reduceImage(file: File, context: Context, onReduced: (Uri?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val uri = try {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(file.path, bounds)
                var sample = 1
                while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_IMAGE_SIDE) sample *= 2
                val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
                if (bitmap == null) null else {
                    val side = maxOf(bitmap.width, bitmap.height)
                    val scaled = if (side <= MAX_IMAGE_SIDE) bitmap else Bitmap.createScaledBitmap(
                        bitmap, bitmap.width * MAX_IMAGE_SIDE / side, bitmap.height * MAX_IMAGE_SIDE / side, true
                    )
                    val out = File(context.cacheDir, "reduced_" + file.nameWithoutExtension + ".jpg")
                    FileOutputStream(out).use { scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
                    Uri.fromFile(out)
                }
            } catch (e: Exception) {
                AppLogger.error(e, "Failed to reduce image")
                null
            }
            withContext(Dispatchers.Main) { onReduced(uri) }
        }
    }
}
