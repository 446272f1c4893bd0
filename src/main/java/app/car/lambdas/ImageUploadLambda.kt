package app.car.lambdas

import app.files.FileUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import android.net.Uri
import app.puk.callbacks.ResponseHandler
import app.push.PushNotifier
import java.io.File
import kotlin.jvm.internal.Ref

internal class ImageUploadLambda(
    private val ref: Ref.ObjectRef<MultipartBody.Part?>,
    private val id: Long,
    private val file: File,
    private val repository: RemoteRepository,
    private val callback: ResponseHandler,
    private val targetId: Long
) : Function1<Uri?, Unit> {
    override fun invoke(uri: Uri?) {
        val selected = if (uri != null) FileUtils.fromUri(uri) else null
        val id = this.id
        val ref = this.ref
        // The part's form name comes from id, not targetId; targetId only goes to uploadPhoto as
        // its first argument. A null uri, or one FileUtils cannot resolve, uses the constructor's
        // file.
        if (selected == null) {
            val name = id.toString()
            val mediaType = "image/*".toMediaTypeOrNull()
            ref.element = MultipartBody.Part.createFormData(name, this.file.name, this.file.asRequestBody(mediaType))
        } else {
            val name = id.toString()
            val mediaType = "image/*".toMediaTypeOrNull()
            ref.element = MultipartBody.Part.createFormData(name, selected.name, selected.asRequestBody(mediaType))
        }
        val part = ref.element
        if (part != null) {
            PushNotifier(repository.authorizationProvider, repository.gson).executeWithTokenRefresh(
                null,
                null,
                { repository.melrorioApi.uploadPhoto(targetId, part) },
                callback
            )
        }
    }
}
