/*
 * Turns three-argument callbacks into repository work, with [kind] deciding how [target] and
 * [payload] are cast. Kinds 0 and 1 take (date, flag, needsRefresh) and act only when needsRefresh
 * is true. They send a request for the payload's vehicleId through a new PushNotifier, and a
 * CarResponseCallback on the DashboardViewModel in target handles the reply. Any other kind takes
 * (set id, photo id, Uri), marks the PhotoItem in target as uploading and passes the file to
 * ActivityUtils.reduceImage together with an ImageUploadLambda.
 */
package app.carinfo

import android.net.Uri
import app.car.db.VehicleProfile
import app.car.lambdas.CarRepositoryCall
import app.car.lambdas.CarUpdateCall
import app.car.lambdas.ImageUploadLambda
import app.car.lambdas.PrivateSettingLambda
import app.files.FileUtils
import inspect.InspectionViewModel
import app.ui.edit.PhotoItem
import app.push.PushNotifier
import app.puk.callbacks.ResponseHandler
import app.ui.util.ActivityUtils
import com.prirotor.app.entity.photo.PhotoView
import java.util.Date
import kotlin.jvm.internal.Ref
import okhttp3.MultipartBody

/**
 *   kind=0 → car update request
 *   kind=1 → private setting request
 *   kind=2 → photo upload
 */
class DashboardUploadCallback(
    val kind: Int,
    val target: Any?,
    val payload: Any?
) : (Any?, Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (kind) {
            0 -> {
                val date: Date? = p1 as Date?
                val useCache: Boolean = p2 as Boolean
                // p2 and p3 must be non-null Booleans or the casts throw, while the date may be
                // null.
                val needsRefresh: Boolean = p3 as Boolean
                if (needsRefresh) {
                    val realtimeData = payload as VehicleProfile
                    val carId = realtimeData.vehicleId
                    val viewModel = target as DashboardViewModel
                    // This branch uses CarResponseCallback kind 7, and the private-setting branch
                    // uses kind 6.
                    val responseCallback = CarResponseCallback(viewModel, 7)
                    val repo = viewModel.repository
                    val authProvider = repo.authorizationProvider
                    val gson = repo.gson
                    // When the flag is true, the date is force-cast to non-null, so it must be
                    // set. When false, CarRepositoryCall with 18 is sent and the date is ignored.
                    if (useCache) {
                        // Each request gets a new PushNotifier built from the repository's auth
                        // provider and gson.
                        PushNotifier(authProvider, gson).executeWithTokenRefresh(
                            null, null, CarUpdateCall(repo, carId, date as Date, 1), responseCallback
                        )
                    } else {
                        PushNotifier(authProvider, gson).executeWithTokenRefresh(
                            null, null, CarRepositoryCall(18, carId, repo), responseCallback
                        )
                    }
                }
                return Unit
            }

            1 -> {
                val date: Date? = p1 as Date?
                val useCache: Boolean = p2 as Boolean
                val needsRefresh: Boolean = p3 as Boolean
                if (needsRefresh) {
                    val privacySettings = payload as VehicleProfile
                    val carId = privacySettings.vehicleId
                    val viewModel = target as DashboardViewModel
                    val responseCallback = CarResponseCallback(viewModel, 6)
                    val repo = viewModel.repository
                    val gson = repo.gson
                    val authProvider = repo.authorizationProvider
                    // Here both the flag and the date go into PrivateSettingLambda as received,
                    // instead of choosing between two calls.
                    PushNotifier(authProvider, gson).executeWithTokenRefresh(
                            null, null, PrivateSettingLambda(
                            repo, carId, useCache, date
                        ), responseCallback
                        )
                }
                return Unit
            }

            else -> {
                // Marks the photo as uploading and starts the upload
                val safeSetId = p1 as Long
                // The set id must be a Long, while the photo id can be any Number, e.g. Int 42
                // becomes 42L.
                val photoId = (p2 as Number).toLong()
                val safeUri = p3 as Uri
                val photoItem = target as PhotoItem
                // The item shows UPLOADING and the buttons are updated before the file is resolved
                // or reduced.
                photoItem.status.setValue(PhotoView.PhotoStatus.UPLOADING)
                val uploadViewModel = payload as InspectionViewModel
                uploadViewModel.updateButtons()
                val responseHandler = ResponseHandler(4, photoItem, uploadViewModel)
                val repository = uploadViewModel.repository
                val ref = Ref.ObjectRef<MultipartBody.Part?>()
                // toFile's result is forced non-null, so a Uri it cannot convert throws here,
                // after the status is already UPLOADING.
                val file = FileUtils.toFile(safeUri)!!
                val uploadCall = ImageUploadLambda(
                    ref,
                    photoId,
                    file,
                    repository,
                    responseHandler,
                    safeSetId
                )
                // The ImageUploadLambda built above is passed to reduceImage rather than invoked
                // here.
                ActivityUtils.reduceImage(file, repository.context, uploadCall)
                return Unit
            }
        }
    }
}
