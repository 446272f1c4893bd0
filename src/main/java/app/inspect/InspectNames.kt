package app.inspect

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.GravityCompat
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import app.auth.AppSettings
import app.bluetooth.UartBleManager
import app.bluetooth.service.BluetoothScanController
import app.car.capabilities.CarCapabilities
import app.car.db.CarInfoFactory
import app.car.db.VehicleProfile
import app.defects.DefectMapper
import app.ui.edit.CardState
import app.ui.edit.PhotoItem
import app.ui.event.Event
import app.callbacks.CardHandler
import com.prirotor.app.app.MainActivity
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.car.CarDetailModel
import com.prirotor.app.entity.car.CarPropertiesModel
import com.prirotor.app.entity.car.PrivateSettingModel
import com.prirotor.app.entity.defect.DefectModel
import com.prirotor.app.entity.requirements.RequirementsModel
import com.prirotor.app.screen.inspect.InspectFragment
import inspect.InspectionViewModel
import kotlinx.coroutines.CoroutineScope
import app.carinfo.DashboardViewModel

// Names the inspection's helpers use for members of the screen, the view model and the libraries.

internal fun InspectFragment.mainActivity(): MainActivity? = getMainActivity()

internal fun InspectFragment.navController(): NavController = navController

/** NavController.navigate under its shrunk name. */
internal fun NavController.o(directions: NavDirections) = navigate(directions)

/** The gallery of a defect's photos, opened from the inspection. */
internal typealias ActionInspectToGallery = OpenGalleryDirections

internal fun MainActivity.superBackPressed() = callSuperOnBackPressed()

/** The result callback of the camera app started for an inspection photo. */
internal var MainActivity.photoCallback: ((Boolean) -> Any?)?
    get() = photoResultCallback
    set(value) {
        photoResultCallback = value
    }

internal val MainActivity.cameraLauncher: ActivityResultLauncher<Intent> get() = inspectionPhotoLauncher

/** ActivityResultLauncher.launch under its shrunk name. */
internal fun ActivityResultLauncher<Intent>.a(intent: Intent) = launch(intent)

/** Opens the navigation drawer. */
internal fun DrawerLayout.q() = openDrawer(GravityCompat.START)

internal fun <T> ObservableField<T>.setValue(value: T?) = set(value)

internal fun ObservableBoolean.setValue(value: Boolean) = set(value)

/** Hands a value to the LiveData's observers from any thread. */
internal fun <T> MutableLiveData<T>.k(value: T?) = postValue(value)

internal fun AppSettings.setActiveCar(carId: Long?) = setActiveCarId(carId)

/** Remembers the inspection's photo set (settings "CurrentPhotoSet"). */
internal fun AppSettings.select(photoSetId: Long?) = setCurrentPhotoSet(photoSetId)

internal fun CarCapabilities.hasFeature(name: String, connected: Boolean?) = hasCapability(name, connected)

/** The key-box connection of the Bluetooth controller. */
internal val BluetoothScanController.service: UartBleManager get() = bleManager

internal fun DefectMapper.sort(defects: List<DefectModel>, handler: CardHandler): List<CardState> = map(defects, handler)

internal fun CarInfoFactory.map(
    car: CarModel?, properties: CarPropertiesModel?, capabilities: CarCapabilities?, detail: CarDetailModel?,
    privateSettings: PrivateSettingModel?, preferAppCache: Boolean, checkValueIsCurrent: Boolean, preciseVoltage: Boolean,
    dashboardViewModel: DashboardViewModel?,
): VehicleProfile = createCarInfo(
    car, properties, capabilities, detail, privateSettings, preferAppCache, checkValueIsCurrent, preciseVoltage, dashboardViewModel,
)

/** The car's state line for the inspection's status row. */
internal val VehicleProfile.detail: CharSequence? get() = diagnosticText ?: stateText

/** Whether the car is in the state a return needs: not left unlocked. */
internal val VehicleProfile.selected: Boolean get() = !showNotLockedState

// The inspection view model's members under the names its callbacks use.

/** Sends the photos taken so far (and opens the photo set first when there is none). */
internal fun InspectionViewModel.refreshPhotos() = submitTakenPhotos()

internal fun InspectionViewModel.updateState() = updateButtons()

/** Builds the defect, agreement and photo rows again from what is loaded. */
internal fun InspectionViewModel.validateInputs() = refreshState()

internal fun InspectionViewModel.loadInspection(reload: Boolean) = loadPhotos(reload)

internal fun InspectionViewModel.onPropertiesSaved() = reloadData()

internal val InspectionViewModel.selection: AppSettings get() = settingsProvider

internal val InspectionViewModel.mainInput: ObservableField<List<DefectModel>?> get() = photoList

internal val InspectionViewModel.secondaryInput: ObservableField<RequirementsModel?> get() = requirements

internal val InspectionViewModel.selectedId: ObservableField<Long?> get() = photoSetId

internal val InspectionViewModel.carProperties: ObservableField<CarPropertiesModel?> get() = car

internal val InspectionViewModel.openDefectLinkEvent: Event<String> get() = retakeEvent

internal val InspectionViewModel.isDefectsEmpty: ObservableBoolean get() = isAgreementLoading

internal val InspectionViewModel.isPhotosEmpty: ObservableBoolean get() = isUploading

/** The coroutine body of the view model's state refresh (RefreshCarStateLambda). */
internal fun RefreshCarStateLambda(viewModel: InspectionViewModel, unused: Any?): suspend CoroutineScope.() -> Unit =
    { RefreshCarStateLambda(viewModel).invoke() }

/** The coroutine body of the view model's row rebuild (LoadRequirementsLambda). */
internal fun LoadRequirementsLambda(viewModel: InspectionViewModel, unused: Any?): suspend CoroutineScope.() -> Unit =
    { LoadRequirementsLambda(viewModel).invoke() }

/** The response's body (Response.body()). */
internal val retrofit2.Response<*>.body: Any? get() = body()
