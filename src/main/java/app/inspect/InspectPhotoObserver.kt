/*
 * Reacts to photo events of the inspect screen, and kind picks the reaction. Kind 0 tells the user
 * the photo is already taken or sent, kind 1 starts an external camera app that writes into the
 * photo's file, and other kinds open a deficiency page. For capture, a CameraResultHandler
 * wrapping an InspectViewModelCallback of kind 0 is stored on the activity before launch. That
 * callback refreshes photos and updates state.
 */
package app.inspect

import android.content.Intent

import androidx.constraintlayout.widget.j_2
import androidx.core.content.FileProvider
import androidx.lifecycle.E_2

import camera.CameraResultHandler

import com.prirotor.app.R
import com.prirotor.app.screen.inspect.InspectFragment

import photos.PhotoItem

import inspect.InspectionViewModel
import app.observable.value
import app.logging.AppLogger

// Observer for photo-related events of the inspect screen; kind selects the event.
class InspectPhotoObserver(
    @JvmField val fragment: InspectFragment,
    @JvmField val viewModel: InspectionViewModel,
    @JvmField val kind: Int,
) : E_2<Any?> {
    /**
     * Takes the view model first and fixes kind to 0, the snackbar branch.
     */
    constructor(viewModel: InspectionViewModel, fragment: InspectFragment) : this(fragment, viewModel, 0)

    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                // Local mode picks the "taken" wording; otherwise the "sent" wording is shown.
                if (viewModel.isLocalMode.value) {
                    fragment.mainActivity()?.showSnackbarById(R.string.snack_msg_photo_already_taken, true, false)
                } else {
                    fragment.mainActivity()?.showSnackbarById(R.string.snack_msg_photo_already_sent, true, false)
                }
            }
            1 -> {
                val activity = fragment.mainActivity()
                if (activity != null) {
                    val photo = value as PhotoItem
                    val callback = InspectViewModelCallback(viewModel, 0)
                    val intent = Intent("android.media.action.IMAGE_CAPTURE")
                    // These extras ask the capture app for the back camera.
                    intent.putExtra("android.intent.extras.LENS_FACING_BACK", 1)
                    intent.putExtra("android.intent.extras.CAMERA_FACING", 0)
                    intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", false)
                    // If no app can handle the capture intent, nothing happens and the user gets
                    // no message.
                    if (intent.resolveActivity(activity.packageManager) != null) {
                        val file = photo.getPhotoFile(activity, true)
                        if (file != null) {
                            // The handler is stored before the launch, so it is in place when the
                            // result returns.
                            activity.photoCallback = CameraResultHandler(3, photo, callback)
                            try {
                                // "output" is the MediaStore output key. getUriForFile uses the
                                // package name as the authority and throws for a file outside the
                                // provider's paths, which the catch below handles.
                                intent.putExtra("output", FileProvider.getUriForFile(activity, activity.packageName, file))
                                // Flag 3 combines the URI read (1) and write (2) grant flags, so
                                // the camera app may write the file.
                                intent.addFlags(3)
                                activity.cameraLauncher.a(intent)
                            } catch (e: Throwable) {
                                // A failure here is only logged and the user sees nothing.
                                AppLogger.error(e, "Failed to init takeInspectionPhoto request")
                            }
                        }
                    }
                }
            }
            else -> {
                val url = value as String?
                fragment.mainActivity()?.openCustomTab(
                    url ?: j_2.i(viewModel.carId.value, "https://portal.example/deficiency/new?idCar="),
                )
            }
        }
    }
}
