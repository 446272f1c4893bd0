package com.prirotor.app.screen.carDetail

import android.Manifest
import android.app.Dialog
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.car.edit.CarDetailPopupLambda
import app.car.edit.CarDetailViewModel
import app.callbacks.ItemHandler
import app.push.PushNotifier
import app.ui.binding.ItemListBinding
import app.ui.edit.SettingsEditField
import app.ui.menu.ItemState
import com.prirotor.app.R
import app.ui.base.NavBindingFragment
import app.ui.event.Event
import app.logging.AppLogger
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.io.FileOutputStream

// The car detail view model's members under the names the car detail screen reads them by.

/** The form is in editing mode (its rows take input). */
val CarDetailViewModel.isRefreshing: ObservableBoolean get() = refreshingFlag

/** The id of the car shown. */
val CarDetailViewModel.carId: ObservableField<Long?> get() = carIdState

/** The event after showDialogEvent in the view model's event list. */
val CarDetailViewModel.hideDialogEvent: Event<Any?> get() = snackbarEvent

/** Turns the save mode of the form on or off. */
fun CarDetailViewModel.setModeState(on: Boolean) = editModeFlag.set(on)

/**
 * The screen's view model from Koin, built with the screen's UI state (restored or default): the
 * view model is first read in onViewCreated, after uiState is set.
 */
inline fun <reified VM : androidx.lifecycle.ViewModel> NavBindingFragment<*, *>.viewModelCreator(): Lazy<VM> =
    viewModel { parametersOf(uiState) }

/** Picks a picture from the gallery; the picked picture is uploaded as the car's avatar. */
fun CarDetailFragment.openGallery() =
    launchForResult("car_avatar_gallery", ActivityResultContracts.GetContent(), "image/*") { uri: Uri? ->
        if (uri != null) CarDetailPopupLambda(this, 1).invoke(null, uri)
    }

/**
 * Takes a photo with the camera app; the photo is stored as the car's avatar file and that file
 * is uploaded.
 */
fun CarDetailFragment.openCamera() =
    launchForResult("car_avatar_camera", ActivityResultContracts.TakePicturePreview(), null) { bitmap: Bitmap? ->
        val context = context
        val car = viewModel.carLiveData.value
        if (bitmap != null && context != null && car != null) {
            val file = car.getAvatarFile(context, true)
            if (file != null) {
                try {
                    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                    val uri = Uri.fromFile(file)
                    car.avatarUri.set(uri)
                    CarDetailPopupLambda(this, 2).invoke(null, uri)
                } catch (e: Exception) {
                    AppLogger.error(e, "Failed to store the camera photo")
                }
            }
        }
    }

/** Launches [contract] through the activity's result registry; the result goes to [onResult] once. */
private fun <I, O> CarDetailFragment.launchForResult(key: String, contract: ActivityResultContract<I, O>, input: I, onResult: (O) -> Unit) {
    val registry = activity?.activityResultRegistry ?: return
    var launcher: androidx.activity.result.ActivityResultLauncher<I>? = null
    launcher = registry.register(key, contract) { result ->
        launcher?.unregister()
        onResult(result)
    }
    try {
        launcher.launch(input)
    } catch (e: Exception) {
        launcher.unregister()
        AppLogger.error(e, "No activity for $key")
    }
}

/** Asks for the permission that a request code of the car detail screen stands for. */
object CarDetailPermissionsDelegate {
    const val REQUEST_CAMERA = 1
    const val REQUEST_STORAGE = 2

    fun request(fragment: CarDetailFragment, requestCode: Any) {
        val code = requestCode as? Int ?: return
        val permission = if (code == REQUEST_CAMERA) Manifest.permission.CAMERA else Manifest.permission.READ_EXTERNAL_STORAGE
        val activity = fragment.activity ?: return
        ActivityCompat.requestPermissions(activity, arrayOf(permission), code)
    }
}

/** A modal progress dialog shown while the car detail screen waits for the server. */
class LoadingDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireContext()).setView(ProgressBar(requireContext())).create()
    }

    companion object {
        private const val TAG = "LoadingDialog"

        fun show(manager: FragmentManager) {
            if (manager.findFragmentByTag(TAG) == null && !manager.isStateSaved) {
                LoadingDialog().show(manager, TAG)
            }
        }

        fun hide(manager: FragmentManager) {
            (manager.findFragmentByTag(TAG) as? DialogFragment)?.dismissAllowingStateLoss()
        }
    }
}

/** A string resource's text, as the screen names the lookup. */
fun app.auth.ResourceText.getString(resourceId: Int): CharSequence = getTextResource(resourceId)

/**
 * The car's parking places in a list under the parking place row; the one picked goes into the
 * row (PushNotifier kind 9: its id as the edited value, its name as the text) and the list closes.
 */
fun CarDetailFragment.pickParkingPlace(field: SettingsEditField) = showChoices(field) { popup ->
    viewModel.extrasState.get().orEmpty().map { ItemState(it.name, PushNotifier(it, popup, field, 9)) }
}

/**
 * The fuel types in a list under the fuel type row; the one picked goes into the row as a parking
 * place does: its id as the edited value (the edit body's fuelNameId), its name as the text.
 */
fun CarDetailFragment.pickFuelType(field: SettingsEditField) = showChoices(field) { popup ->
    viewModel.attachmentsState.get().orEmpty().map { fuel ->
        ItemState(fuel.fuelTypeName, object : ItemHandler {
            override fun onItemClick(item: ItemState) {
                fuel.idFuelType?.let { field.hint?.set(it) }
                fuel.fuelTypeName?.let { field.text.set(it) }
                popup.dismiss()
            }
        })
    }
}

/** A list popup (the app's item list) under the row the field is shown in, with [entries]. */
private fun CarDetailFragment.showChoices(field: SettingsEditField, entries: (PopupWindow) -> List<ItemState>) {
    val row = field.view.get() as? View ?: return
    val list = ItemListBinding.inflate(LayoutInflater.from(row.context))
    val popup = PopupWindow(list.root, row.width, -2)
    list.setItems(entries(popup))
    popup.isOutsideTouchable = true
    popup.elevation = resources.getDimension(R.dimen.toolbar_elevation)
    popup.showAsDropDown(row)
}
