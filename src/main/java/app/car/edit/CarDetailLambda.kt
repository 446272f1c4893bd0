package app.car.edit

import android.content.Context
import android.net.Uri
import app.car.lambdas.CarUpdateCall
import app.car.lambdas.ImageSelectLambda
import app.push.PushNotifier
import okhttp3.MultipartBody
import com.prirotor.app.entity.rest.CarEditBodyModel
import app.logging.AppLogger
import app.ui.util.ActivityUtils
import app.files.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.Random
import kotlin.jvm.internal.Ref

class CarDetailLambda(
    val viewModel: CarDetailViewModel,
    val type: Int
) : (Any, Any) -> Any {

    /**
     * Both arguments are cast without checks to the types the chosen branch expects, so a caller
     * passing anything else gets a ClassCastException; the return value is Unit in both branches.
     */
    override fun invoke(idValue: Any, bodyValue: Any): Any {

        when (type) {
            0 -> {
                val carId = idValue as Long
                val body = bodyValue as CarEditBodyModel

                val vm = viewModel
                vm.editModeFlag.set(false)
                vm.loadingFlag.set(true)

                AppLogger.instance.debug("Saving car detail: $body")

                // The number separates this save request from the other requests that share the
                // CarDetailRequestCallback class: 1 to 4 and 6 in the view model, and 7 for the
                // upload below.
                val callback = CarDetailRequestCallback(vm, 5)
                val repo = vm.repository
                PushNotifier(repo.authorizationProvider, repo.gson).executeWithTokenRefresh(
                    null, null,
                    CarUpdateCall(repo, carId, body, 0),
                    callback
                )

                return Unit
            }

            else -> {
                val carId = idValue as Long
                val uri = bodyValue as Uri

                val vm = viewModel
                vm.loadingFlag.set(true)

                val callback = CarDetailRequestCallback(vm, 7)

                val repo = vm.repository
                // Left empty here and only handed to ImageSelectLambda together with the file.
                val ref = Ref.ObjectRef<MultipartBody.Part?>()
                var file: File? = null

                val context: Context = repo.context
                // content:// URIs are copied into the cache directory before upload
                if ("content".equals(uri.getScheme(), ignoreCase = true)) {
                    val cacheDir: File = context.getCacheDir()
                    // Copies land under the app cache in a content subfolder, each named by a
                    // random int, so separate uploads usually get separate files.
                    val cacheDirName: String = cacheDir.toString() + "/content/"
                    val cacheDirFile: File = File(cacheDirName)

                    // If the folder is missing and cannot be created, file stays null and the
                    // check below reports File not found through the callback.
                    if (!cacheDirFile.exists() && !cacheDirFile.mkdirs()) {
                        AppLogger.instance.error("Failed to create content cache directory")
                    } else {
                        file = File(cacheDirName + Random().nextInt())
                        file.createNewFile()

                        try {
                            val os: OutputStream = FileOutputStream(file)
                            os.use {
                                val `is`: InputStream? = context.getContentResolver().openInputStream(uri)
                                // If the resolver returns no stream, the file is still non-null.
                                // It is then passed to reduceImage empty.
                                if (`is` != null) {
                                    `is`.use {
                                        val bytes = ByteArray(8192)
                                        var read: Int
                                        // Copies in 8192-byte chunks until read returns 0 or -1.
                                        while ((`is`.read(bytes).also { read = it }) > 0) {
                                            os.write(bytes, 0, read)
                                        }
                                    }
                                }
                                os.flush()
                            }
                        } catch (ioe: Exception) {
                            AppLogger.instance.exception(ioe, "Failed to copy content to file")
                            // Clearing file on any copy failure sends control to callback.onError
                            // below rather than to reduceImage.
                            file = null
                        }
                    }
                } else if ("file".equals(uri.getScheme(), ignoreCase = true)) {
                    // URIs with any scheme other than content or file leave file null and end in
                    // the File not found error.
                    file = FileUtils.fromUri(uri)
                }

                if (file != null) {
                    ActivityUtils.reduceImage(file, context, ImageSelectLambda(ref, carId, file, repo, callback))
                } else {
                    callback.onError(RuntimeException("File not found"))
                }

                return Unit
            }
        }
    }
}
