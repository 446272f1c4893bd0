package inspect

import android.content.SharedPreferences
import android.net.Uri
import androidx.lifecycle.LiveData
import app.auth.AppSettings
import app.auth.ConnectivityMonitor
import app.car.lambdas.CarRepositoryCall
import app.car.lambdas.RemoteRepository
import app.car.lambdas.RestCallback
import app.inspect.InspectionSnapshot
import app.push.PushNotifier
import app.ui.edit.PhotoItem
import com.prirotor.app.entity.car.CarPropertiesModel
import com.prirotor.app.entity.defect.DefectModel
import com.prirotor.app.entity.photo.LocalPhotoModel
import com.prirotor.app.entity.photo.PhotoView
import com.prirotor.app.entity.requirements.LocalAgreementModel
import com.prirotor.app.entity.requirements.RequirementsModel

/**
 * The saved UI state of the inspection, built with the view model's names; [getPhotoList] and
 * the other readers below give them back.
 */
internal fun PendingBinding(
    carId: Long?,
    isLocalMode: Boolean,
    photoList: List<DefectModel>?,
    requirements: RequirementsModel?,
    photoSetId: Long?,
    localPhotos: HashMap<Long, LocalPhotoModel>?,
    localAgreements: HashMap<Long, LocalAgreementModel>?,
    selectedPhotoId: Long?,
    car: CarPropertiesModel?,
    canSubmit: Boolean,
): InspectionSnapshot = InspectionSnapshot(
    selectedPhotoId, isLocalMode, photoList, requirements, photoSetId, localPhotos, localAgreements, carId, car, canSubmit,
)

// The view model's names of the snapshot's fields (carId and requirements keep theirs).
internal val InspectionSnapshot.photoList: List<DefectModel>? get() = defects
internal val InspectionSnapshot.isLocalMode: Boolean get() = isComplete
internal val InspectionSnapshot.photoSetId: Long? get() = requirementsId
internal val InspectionSnapshot.localPhotos: HashMap<Long, LocalPhotoModel>? get() = photos
internal val InspectionSnapshot.localAgreements: HashMap<Long, LocalAgreementModel>? get() = agreements
internal val InspectionSnapshot.selectedPhotoId: Long? get() = inspectionId
internal val InspectionSnapshot.canSubmit: Boolean get() = isSynced
internal val InspectionSnapshot.car: CarPropertiesModel? get() = carProperties

internal val AppSettings.prefs: SharedPreferences get() = getPrefs()

internal fun LocalPhotoModel.setStatus(value: PhotoView.PhotoStatus) {
    status = value
}

/** LiveData.getValue under its shrunk name. */
internal fun <T> LiveData<T>.d(): T? = value

/** The photo's image (where the camera saved it). */
internal val PhotoItem.uri get() = image

/** The car's properties (cars/{id}/subscription), from the local cache first unless [reload]. */
internal fun RemoteRepository.fetchVehicleStatus(carId: Long, callback: RestCallback, reload: Boolean) =
    loadCar(carId, callback, reload)

/** The return requirements of the car (cars/{id}/return/requirements); fetchInspection has the take-over ones. */
internal fun RemoteRepository.fetchByToken(carId: Long, callback: RestCallback) =
    PushNotifier(authorizationProvider, gson).executeWithTokenRefresh(null, null, CarRepositoryCall(5, carId, this), callback)

/** Registers a callback told whether the network is up. */
@Suppress("UNCHECKED_CAST")
internal fun ConnectivityMonitor.addCallback(callback: (Any?) -> Any?) = addCallback(callback as (Boolean) -> Unit)

/** Unregisters a callback added by [addCallback]. */
@Suppress("UNCHECKED_CAST")
internal fun ConnectivityMonitor.removeCallback(callback: (Any?) -> Any?) = removeCallback(callback as (Boolean) -> Unit)
