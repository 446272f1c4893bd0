/*
 * Holds shared storage and parsing helpers: a cached SharedPreferences, stream and file copying,
 * waiting on finished futures, temp font files, memory-mapping content URIs, and reading vehicle
 * fields and integers from a byte array. The parsing helpers share a ByteCursor that each read
 * moves forward, so calls must follow the order of the bytes. A caller uses readType to get the
 * field of the next byte, then readIntValue with that field and its byte width. The file helpers
 * pass streams along and close them in finally blocks.
 */
package app.io

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Process
import android.os.StrictMode
import android.util.Log
import app.logging.AppLogger
import parsing.ByteCursor
import app.vehicle.VehicleField
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import kotlin.math.pow

object StorageUtils {

    /**
     * Filled by the first getPreferences call and reused after that; setting it back to null makes
     * the next call load it again.
     */
    var prefs: SharedPreferences? = null

    /**
     * Synchronized so that two threads racing on the first call cannot both create the cache; on
     * API 24 and above the file sits in device-protected storage, which can be read before the
     * user unlocks the device.
     */
    @Synchronized
    fun getPreferences(context: Context): SharedPreferences?
    {
        if (prefs == null)
        {
            prefs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.createDeviceProtectedStorageContext().getSharedPreferences("aegis", Context.MODE_PRIVATE)
            } else {
                context.applicationContext.getSharedPreferences("aegis", Context.MODE_PRIVATE)
            }
        }
        return prefs
    }

    /**
     * Each byte becomes two lowercase hex digits, and Formatter treats a negative Byte as
     * unsigned, so [0x0A, -1] gives "0aff".
     */
    fun toHex(bytes: ByteArray): String {
        val result = StringBuilder(2 * bytes.size)
        for (i in bytes.indices) {
            result.append(String.format("%02x", bytes[i]))
        }
        return result.toString()
    }

    /**
     * Only an IOException is swallowed; any other exception from close still propagates.
     */
    fun closeQuietly(c: Closeable?) {
        try {
            c?.close()
        } catch (_: IOException) {}
    }

    /**
     * An IntArray is widened into a new LongArray, a LongArray is returned as the same instance,
     * and null or any other type gives null.
     */
    fun toLongArray(serializable: Serializable?): LongArray? {
        return when (serializable) {
            is IntArray -> LongArray(serializable.size) { serializable[it].toLong() }
            is LongArray -> serializable
            else -> null
        }
    }

    /**
     * The resource stream is closed in finally even if copyStream throws, because copyStream never
     * closes its input.
     */
    fun copyRawResource(f: File, resources: Resources, resId: Int): Boolean {
        var `is`: InputStream? = null
        try {
            `is` = resources.openRawResource(resId)
            return copyStream(f, `is`)
        } finally {
            closeQuietly(`is`)
        }
    }

    /**
     * Lifts the StrictMode disk-write ban for this thread only during the copy and restores the
     * saved policy in finally. The target is truncated, not appended to. Returns true only when
     * the whole stream is copied; an IOException is logged and gives false, and f may then hold a
     * partial copy.
     */
    fun copyStream(f: File, `is`: InputStream): Boolean {
        val policy = StrictMode.allowThreadDiskWrites()
        var result = false
        var os: OutputStream? = null
        try
        {
            os = FileOutputStream(f, false)
            val buffer = ByteArray(1024)
            var readLen: Int
            // read returns -1 only at end of stream, so any shorter chunk is written with its real
            // length.
            while (`is`.read(buffer).also { readLen = it } != -1) {
                os.write(buffer, 0, readLen)
            }
            result = true
        }
        catch (e: IOException)
        {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.message)
        }
        finally
        {
            closeQuietly(os)
            StrictMode.setThreadPolicy(policy)
        }
        return result
    }

    /**
     * Gives bits index and index+1 of value as 0..3; for example value 13 (1101b) and index 2
     * gives 3, and index 1 gives 2.
     */
    fun extractTwoBits(index: Int, value: Long): Long = (value ushr index) and 0x03

    /**
     * The future must already be done, or IllegalStateException is thrown, so get never really
     * blocks. An interrupt is retried and the thread's interrupt flag is set again on exit.
     * ExecutionException from get reaches the caller.
     */
    @Throws(ExecutionException::class)
    fun getUninterruptibly(future: Future<*>): Any? {
        if (!future.isDone) {
            throw IllegalStateException(String.format("Future was expected to be done: %s", future))
        }
        var interrupted = false
        try {
            while (true) {
                try {
                    return future.get()
                } catch (ignored: InterruptedException) {
                    interrupted = true
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt()
            }
        }
    }

    /**
     * Names candidates with the process and thread ids plus a counter from 0 to 99. createNewFile
     * succeeds only for a name that does not exist yet. Returns null if there is no cache dir or
     * all 100 tries fail.
     */
    fun createTempFontFile(context: Context): File?
    {
        val cacheDir = context.cacheDir
        if (cacheDir == null) return null
        val prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-"
        var count = 0
        while (count < 100) {
            val file = File(cacheDir, prefix + count)
            try {
                if (file.createNewFile()) return file
            } catch (_: IOException) {}
            count++
        }
        return null
    }

    /**
     * Maps the whole file read-only. Closing the descriptor and stream through use does not end
     * the mapping, so the returned buffer stays readable. Null when the resolver gives no
     * descriptor or any IOException occurs.
     */
    fun mapUriToBuffer(context: Context, uri: Uri): MappedByteBuffer?
    {
        try
        {
            val resolver: ContentResolver = context.contentResolver
            val descriptor = resolver.openFileDescriptor(uri, "r", null) ?: return null
            descriptor.use {
                val input = FileInputStream(descriptor.fileDescriptor)
                input.use {
                    val channel = input.channel
                    val size = channel.size()
                    return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size)
                }
            }
        }
        catch (e: IOException)
        {
            return null
        }
    }

    /**
     * Consumes one byte, read as unsigned 0..255, and moves the cursor by one; a code that find
     * does not resolve becomes VehicleField.UNKNOWN.
     */
    fun readType(data: ByteArray, index: ByteCursor): VehicleField
    {
        val type = data[index.position++].toInt() and 0xFF
        val found = VehicleField.find<VehicleField>(type)
        return found ?: VehicleField.UNKNOWN
    }

    /**
     * Reads requiredBytes bytes little-endian from the cursor. If data ends early it throws before
     * the cursor moves. Otherwise the cursor always advances by requiredBytes, even when null is
     * returned.
     */
    fun readIntValue(data: ByteArray, requiredBytes: Int, index: ByteCursor, type: VehicleField): Long?
    {
        var result: Long = 0
        var begin = index.position
        val end = begin + requiredBytes

        while (begin < end)
        {
            if (begin >= data.size)
            {
                AppLogger.e("CRITICAL ERROR - Data too short! Expected $requiredBytes bytes of payload. This shouldn't happen.")
                throw ArrayIndexOutOfBoundsException()
            }
            val byteValue = data[begin].toInt() and 0xFF

            // The byte at offset k is shifted left 8k bits; bytes [0x34, 0x12] give 0x1234 = 4660.
            result += byteValue.toLong().shl((begin - index.position) * 8)

            begin++
        }

        // Two's complement: with 1 byte, maxValue is 256, and 255 exceeds 127 so it becomes -1;
        // with 2 bytes, 0x8000 becomes -32768.
        if (type.signed)
        {
            val maxValue = 2.0.pow(requiredBytes * 8.0).toLong()
            if (result > maxValue / 2 - 1) {
                result -= maxValue
            }
        }
        index.position += requiredBytes

        // For fields whose range does not accept every value, the extreme value marks "no data"
        // and becomes null: -128 for a signed byte, 255 for an unsigned byte.
        if (!type.range.allValuesValid) {
            val poisonValue = if (type.signed) {
                //Minimum value that a signed integer can have before underflowing
                2.0.pow(requiredBytes * 8.0).toLong() / -2
            } else {
                //Maximum value that an unsigned integer can have before overflowing
                2.0.pow(requiredBytes * 8.0).toLong() - 1
            }

            if (result == poisonValue) {
                return null
            }
        }
        return result
    }

}
