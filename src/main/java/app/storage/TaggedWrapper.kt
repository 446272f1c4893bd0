/*
 * Wraps a single untyped target and serves a dozen unrelated interfaces by casting target to
 * whatever type each method needs, while kind records which role the instance was built for. Each
 * method assumes target holds its matching type, so calling a method meant for another kind fails
 * with a ClassCastException. The secondary constructors fix kind and prepare target: generated
 * keys in a KeyHolder for kind 19, an empty LinkedHashSet for other plain kinds, a read-only map
 * copy for 9, a function for 2, a TextViewHelper for 14 and a ContentInfo for 4. Only toString and
 * onItemClick read kind.
 */
package app.storage

import accessibility.CommandArguments
import accessibility.ViewCommand
import aes.AesCbc
import android.content.ClipData
import android.content.ContentResolver
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import callbacks.SuccessCallback
import checks.Preconditions
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.huawei.hms.support.api.entity.location.updates.RequestLocationUpdatesResponse
import com.huawei.location.RequestLocationUpdatesTaskCall
import com.huawei.location.router.RouterResponse
import com.huawei.location.router.entity.StatusInfo
import contact.ContactViewModel
import crashsettings.Settings
import crashsettings.SettingsController
import crypto.StringCipher
import detail.DetailViewModel
import emoji.TextViewHelper
import encoding.DataEncoder
import encoding.EncodeOptions
import handlers.ResponseHandler
import http.GetRequest
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.StringWriter
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import json.JsonHelper
import jsonencoding.EncoderConfig
import jsonencoding.JsonEncoderContext
import keyboard.ViewRunnable
import keygen.RandomBytes
import keygen.RootKey
import keys.KeyHolder
import listeners.ItemClickListener
import logging.Logger
import menu.MenuItemModel
import org.json.JSONObject
import persistence.CorruptionException
import persistence.CorruptionHandler
import photo.ZoomAttacher
import pool.ArrayPool
import prefs.PreferenceStore
import shared.ValueHolder
import streams.Closer
import support.ByteReader
import support.EndOfFileException
import support.SettingsSpiCall

/**
 * Shared implementation of several callbacks; [kind] selects which behaviour [target] backs.
 */
class TaggedWrapper(@JvmField val target: Any?, @JvmField val kind: Int) :
    DataEncoder,
    LoaderFactory,
    UriFetcherFactory,
    CorruptionHandler,
    androidx.core.view.e_2,
    ByteReader,
    SuccessCallback,
    ViewCommand,
    SuccessContinuation<Void?, Any?>,
    ResponseHandler,
    ItemClickListener,
    StringCipher {

    /**
     * Builds target from the kind alone through initialTarget, so only kind 19 gets a prepared key
     * holder; any other value gets an empty insertion-ordered set.
     */
    constructor(kind: Int) : this(initialTarget(kind), kind)
    /**
     * Copies the holder's map first, so later changes to the original are not seen, then wraps the
     * copy read-only; the cast fails if holder.value is not a HashMap.
     */
    constructor(holder: ValueHolder) : this(
        Collections.unmodifiableMap(
            HashMap(
                holder.value as HashMap<Any?, Any?>
            )
        ), 9
    )
    /**
     * Stores the function that handleCorruption invokes to produce replacement data.
     */
    constructor(produceNewData: (CorruptionException) -> Any?) : this(produceNewData, 2)
    constructor(textView: TextView) : this(
        run {
            // Rejects a null view with this message before the helper is built.
            Preconditions.checkNotNull(textView, "textView cannot be null")
            TextViewHelper(textView)
        }, 14
    )
    constructor(info: ContentInfo) : this(info, 4)

    companion object {
        // For kind 19, opens four preference stores on the holder, fills missing key parts with 32
        // random bytes each, derives the root key from the parts and ensures an encrypted work key
        // is stored.
        private fun initialTarget(kind: Int): Any = when (kind) {
            19 -> KeyHolder(5).apply {
                firstPrefs = PreferenceStore("LocationCaptainA")
                secondPrefs = PreferenceStore("LocationIronMan")
                thirdPrefs = PreferenceStore("LocationCaptainM")
                fourthPrefs = PreferenceStore("LocationJarvis")

                val captainA = firstPrefs as PreferenceStore
                val ironMan = secondPrefs as PreferenceStore
                val captainM = thirdPrefs as PreferenceStore
                val jarvis = fourthPrefs as PreferenceStore
                // If any one part is empty, all four are regenerated together, so the root key is
                // not derived from a mix of old and new parts.
                if (captainA.getString("LocationCaptainA").isEmpty()
                    || ironMan.getString("LocationIronMan").isEmpty()
                    || captainM.getString("LocationCaptainM").isEmpty()
                    || jarvis.getString("LocationSpiderMan").isEmpty()
                ) {
                    Logger.info("RootKey", "generate new root and work key")
                    captainA.putString("LocationCaptainA", com.bumptech.glide.c_2.a(RandomBytes.generate(32)))
                    ironMan.putString("LocationIronMan", com.bumptech.glide.c_2.a(RandomBytes.generate(32)))
                    captainM.putString("LocationCaptainM", com.bumptech.glide.c_2.a(RandomBytes.generate(32)))
                    jarvis.putString("LocationSpiderMan", com.bumptech.glide.c_2.a(RandomBytes.generate(32)))
                }
                // Reads the parts back from the stores instead of reusing the generated values, so
                // fresh and existing keys take the same path.
                rootKey = RootKey.fromParts(
                    captainA.getString("LocationCaptainA"),
                    ironMan.getString("LocationIronMan"),
                    captainM.getString("LocationCaptainM"),
                    jarvis.getString("LocationSpiderMan")
                )
                // The work key is created only when none is stored: a random 32-byte key encrypted
                // with a clone of the root key bytes, so the call cannot alter the root key's own
                // array.
                if (jarvis.getString("LocationJarvis").isEmpty()) {
                    jarvis.putString(
                        "LocationJarvis",
                        AesCbc.encryptBytes(RandomBytes.generateKey(32), (rootKey as RootKey).bytes.clone())
                    )
                }
            }

            else -> LinkedHashSet<Any>()
        }
    }

    /**
     * Reports success to the location request with a default response serialized to JSON and a
     * status of 0, 0 and "success".
     */
    override fun completeWithSuccess() {
        (target as RequestLocationUpdatesTaskCall).onComplete(
            RouterResponse(
                JsonHelper.getInstance().toJson(RequestLocationUpdatesResponse()),
                StatusInfo(0, 0, "success")
            )
        )
    }

    /**
     * Passes the router response straight to the location request's execute step.
     */
    override fun onRouterResponse(response: RouterResponse) {
        (target as RequestLocationUpdatesTaskCall).doExecute(response)
    }

    /**
     * Returns the next byte as 0 to 255; end of stream throws EndOfFileException instead of
     * returning -1.
     */
    override fun getUInt8(): Short {
        val read = (target as InputStream).read()
        if (read == -1) throw EndOfFileException()
        return read.toShort()
    }

    /**
     * Reads two bytes big-endian: bytes 0x12 then 0x34 give 0x1234, because the left operand,
     * evaluated first, becomes the high byte.
     */
    override fun getUInt16(): Int = (getUInt8().toInt() shl 8) or getUInt8().toInt()

    override fun read(byteCount: Int, buffer: ByteArray): Int {
        val stream = target as InputStream
        var total = 0
        var read = 0
        // Loops because a single read may return fewer bytes than asked; it stops early only at
        // end of stream.
        while (total < byteCount) {
            read = stream.read(buffer, total, byteCount - total)
            if (read == -1) {
                break
            }
            total += read
        }
        // End of stream is an error only when nothing was read; asking for 10 with 4 left returns
        // 4, and a byteCount of 0 returns 0 without reading.
        if (total == 0 && read == -1) {
            throw EndOfFileException()
        }
        return total
    }

    override fun skip(value: Long): Long {
        // Negative counts skip nothing and return 0.
        if (value < 0) return 0
        val stream = target as InputStream
        var remaining = value
        while (remaining > 0) {
            val skipped = stream.skip(remaining)
            when {
                skipped > 0 -> remaining -= skipped
                // When skip makes no progress, a one-byte read checks for more data: a byte read
                // counts as one skipped, and -1 ends the loop.
                stream.read() != -1 -> remaining--
                else -> break
            }
        }
        // Returns the bytes actually skipped, e.g. asking for 100 with 30 left returns 30.
        return value - remaining
    }

    /**
     * These accessors expose the wrapped ContentInfo's clip, flags and source, and o returns the
     * ContentInfo itself; they fit only a kind 4 wrapper.
     */
    override fun e(): ClipData = (target as ContentInfo).clip

    override fun k(): Int = (target as ContentInfo).flags

    override fun q(): Int = (target as ContentInfo).source

    override fun o(): ContentInfo = target as ContentInfo

    override fun buildFetcher(uri: Uri): com.bumptech.glide.load.data.e_2 =
        com.bumptech.glide.load.data.a_2(target as ContentResolver, uri, 1)

    /**
     * Whatever the function given at construction returns is used as the replacement data.
     */
    override fun handleCorruption(exception: CorruptionException): Any? =
        (target as Function1<CorruptionException, Any?>).invoke(exception)

    /**
     * Passes this wrapper itself to the loader; the registry is not used.
     */
    override fun build(registry: LoaderRegistry): Loader = UriLoader(this)

    override fun onItemClick(item: MenuItemModel) {
        when (kind) {
            17 -> {
                val viewModel = target as DetailViewModel
                viewModel.openUrl.send(viewModel.resources.getText(2131952081).toString())
            }

            else -> {
                val viewModel = target as ContactViewModel
                viewModel.openDialer.send("tel://" + viewModel.resources.getText(2131952146))
            }
        }
    }

    override fun perform(view: View, arguments: CommandArguments?): Boolean {
        val drawerLayout = target as DrawerLayout
        // Acts only when both checks on the view pass and then returns true as handled; otherwise
        // returns false.
        if (DrawerLayout.m(view) && drawerLayout.h(view) != 2) {
            drawerLayout.b(view, true)
            return true
        }
        return false
    }

    override fun encode(data: Any, file: File, options: EncodeOptions): Boolean {
        val stream = data as InputStream
        val arrayPool = target as ArrayPool
        // Borrows a 65536-byte buffer from the pool; the finally block returns it on every path,
        // including failure.
        val buffer = arrayPool.get(65536, ByteArray::class.java) as ByteArray
        var out: OutputStream? = null
        var result = false
        try {
            out = FileOutputStream(file)
            while (true) {
                val read = stream.read(buffer)
                if (read == -1) {
                    break
                }
                out.write(buffer, 0, read)
            }
            // Closing inside try lets a failed close count as failure; result turns true only
            // after the whole stream is written and closed.
            out.close()
            result = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            // Closes again quietly so the file is released when the copy failed partway; errors
            // from this close are ignored.
            if (out != null) {
                try {
                    out.close()
                } catch (ioe: IOException) {
                }
            }
            arrayPool.put(buffer)
        }
        return result
    }

    /**
     * Returns an empty string for an empty value, a missing key holder or any encryption failure,
     * logging the last two; the key argument is not used, and a null value with a holder throws at
     * the !! check.
     */
    override fun encrypt(value: String?, key: String?): String {
        val holder = target as KeyHolder?
        if (holder != null) {
            if (value!!.isEmpty()) return ""
            try {
                return AesCbc.encrypt(value, holder.workKey())
            } catch (e: Exception) {
            }
        } else {
            Logger.error("ACECipher", "rootKey is null")
            return ""
        }
        Logger.error("ACECipher", "AesCbc encrypt failed")
        return ""
    }

    /**
     * Mirrors encrypt with the same work key and the same empty-string results for empty input,
     * missing holder or failure.
     */
    override fun decrypt(value: String?, key: String?): String {
        val holder = target as KeyHolder?
        if (holder != null) {
            if (value!!.isEmpty()) return ""
            try {
                return AesCbc.decrypt(value, holder.workKey())
            } catch (e: Exception) {
            }
        } else {
            Logger.error("ACECipher", "rootKey is null")
            return ""
        }
        Logger.error("ACECipher", "AesCbc decrypt failed")
        return ""
    }

    /**
     * Fetches the settings, caches them with their expiry time and publishes them.
     */
    override fun then(result: Void?): Task<Any?> {
        val controller = target as SettingsController
        val spiCall = controller.spiCall
        val request = controller.request
        val url = spiCall.url as String
        var writer: FileWriter? = null
        // An IOException during the request leaves json null, which skips caching and publishing
        // while the returned task still succeeds.
        val json: JSONObject? = try {
            val params = SettingsSpiCall.queryParams(request)
            val getRequest = GetRequest(url, params)
            val headers = getRequest.headers as HashMap<String, String>
            // Identifying headers are set first; applyHeaders then adds headers taken from the
            // request.
            headers["User-Agent"] = "Crashlytics Android SDK/19.0.3"
            headers["X-CRASHLYTICS-DEVELOPER-TOKEN"] = "470fa2b4ae81cd56ecbcda9735803434cec591fa"
            SettingsSpiCall.applyHeaders(getRequest, request)
            val requestMessage = "Requesting settings from $url"
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", requestMessage, null)
            }
            val paramsMessage = "Settings query params were: $params"
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", paramsMessage, null)
            }
            // The JSON this yields, possibly null, decides whether anything is cached or
            // published.
            spiCall.handleResponse(getRequest.execute())
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", "Settings request failed.", e)
            null
        }
        if (json != null) {
            val loaded = controller.parser.parse(json)
            val expiresAt = loaded.expiresAt
            val cacheFile = controller.cacheFile
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Writing settings to cache file...", null)
            }
            try {
                // Adds the expiry from the parsed settings to the JSON before writing, so the
                // cache file carries its own expiry time.
                json.put("expires_at", expiresAt)
                writer = FileWriter(cacheFile.value as File)
                writer.write(json.toString())
                writer.flush()
            } catch (e: Exception) {
                Log.e("FirebaseCrashlytics", "Failed to cache settings", e)
            } finally {
                // Closes the writer on every path; writer is still null if opening the file
                // failed.
                Closer.closeQuietly(writer, "Failed to close settings writer.")
            }
            SettingsController.logSettings(json, "Loaded settings: ")
            val instanceId = request.instanceId
            val editor: SharedPreferences.Editor =
                controller.context.getSharedPreferences("com.google.firebase.crashlytics", 0).edit()
            // Records in shared preferences the instance id the settings were fetched for.
            editor.putString("existing_instance_identifier", instanceId)
            editor.apply()
            // The parsed settings become current before the pending task is completed;
            // trySetResult leaves a task that already has a result unchanged.
            controller.current.set(loaded)
            (controller.pendingTask.get() as TaskCompletionSource<Settings>).trySetResult(loaded)
        }
        // Completes with null whether or not the fetch succeeded.
        return Tasks.forResult(null)
    }

    /**
     * Serializes value with the encoders and null policy from the wrapped config; an IOException
     * is swallowed and whatever was written so far is returned.
     */
    fun encode(value: Any?): String {
        val stringWriter = StringWriter()
        try {
            val config = target as EncoderConfig
            val context = JsonEncoderContext(
                stringWriter,
                config.objectEncoders,
                config.valueEncoders,
                config.fallbackEncoder,
                config.ignoreNullValues
            )
            context.add(value)
            context.finish()
            // Flushes so buffered output reaches the StringWriter before it is read.
            context.jsonWriter.flush()
        } catch (e: IOException) {
        }
        return stringWriter.toString()
    }

    override fun toString(): String {
        return when (kind) {
            // Only kind 4 prints the wrapped ContentInfo; other kinds use the default text.
            4 -> "ContentInfoCompat{${target as ContentInfo}}"
            else -> super.toString()
        }
    }

    /**
     * Does nothing when target is null; otherwise asks the input method manager to hide the soft
     * input for the view's window, with flags 0.
     */
    fun hideKeyboard() {
        val view = target as View?
        if (view != null) {
            (view.context.getSystemService("input_method") as InputMethodManager).hideSoftInputFromWindow(
                view.windowToken,
                0
            )
        }
    }

    fun onScale(scale: Float, focusX: Float, focusY: Float) {
        (target as ZoomAttacher).apply {
            // Zooming in applies only while below maxScale, but a factor under 1 always applies;
            // at maxScale a factor of 1.2 is ignored and 0.8 is applied.
            if (getScale() < maxScale || scale < 1.0f) {
                scaleMatrix.postScale(scale, scale, focusX, focusY)
                applyMatrix()
            }
        }
    }

    fun showKeyboard() {
        val targetView = target as View? ?: return
        // A non-editor view outside edit mode uses whatever already has focus in its hierarchy; an
        // editor, or any view in edit mode, requests focus and is used itself.
        var focused: View? = if (!targetView.isInEditMode && !targetView.onCheckIsTextEditor()) {
            targetView.rootView.findFocus()
        } else {
            targetView.requestFocus()
            targetView
        }
        // Falls back to the root's content view when nothing holds focus.
        if (focused == null) {
            focused = targetView.rootView.findViewById(android.R.id.content)
        }
        // The work is posted to the view's queue, and only when the chosen view's window has
        // focus.
        if (focused != null && focused.hasWindowFocus()) {
            focused.post(ViewRunnable(focused, 2))
        }
    }
}
