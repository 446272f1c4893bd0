package app.car.lambdas

import app.files.FileUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import android.net.Uri
import app.car.edit.CarDetailRequestCallback
import app.push.PushNotifier
import java.io.File
import kotlin.jvm.internal.Ref

internal class ImageSelectLambda(
    private val ref: Ref.ObjectRef<MultipartBody.Part?>,
    private val carId: Long,
    private val file: File,
    private val repository: RemoteRepository,
    private val callback: CarDetailRequestCallback
) : Function1<Uri?, Unit> {
    override fun invoke(uri: Uri?) {
        val selected = if (uri != null) FileUtils.fromUri(uri) else null
        val id = carId
        val ref = this.ref
        // A null uri, or one FileUtils cannot resolve, falls back to the constructor's file; in
        // both cases the form field is named after the car id.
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
            // The two leading slots, which the repository's cached fetches fill, are null here.
            PushNotifier(repository.authorizationProvider, repository.gson).executeWithTokenRefresh(
                null,
                null,
                { repository.melrorioApi.uploadAvatar(id, part) },
                callback
            )
        }
    }
}
