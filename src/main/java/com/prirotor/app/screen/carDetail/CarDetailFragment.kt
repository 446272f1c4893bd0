/*
 * Shows one car's details. It hands the navigation carId to the view model and turns the view
 * model's events into UI actions: showing and hiding the loading dialog, the fuel-type and
 * parking-place pickers, gallery, camera, permission requests, opening a map and showing errors.
 * While isRefreshing is set, back and navigate-up leave refresh mode and reload instead of leaving
 * the screen. The WeakReference fields can hold dialog and popup objects without keeping them
 * reachable.
 */
package com.prirotor.app.screen.carDetail

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.ui.base.InspectBackHandler
import app.ui.base.InspectDialogCallbacks
import app.car.edit.CarDetailFragmentArgs
import cardetail.CarDetailViewModel
import app.car.edit.CarEditDraft
import com.prirotor.app.R
import app.ui.binding.CarDetailFragmentBinding
import extensions.observeWith
import app.callbacks2.ToolbarFragment
import logging.AppLogger
import app.maps.GeoPoint
import app.ui.edit.SettingsEditField
import java.lang.ref.WeakReference
import java.util.Locale

class CarDetailFragment : ToolbarFragment<CarDetailViewModel, CarDetailFragmentBinding>(),
    InspectDialogCallbacks,
    InspectBackHandler {

    @get:JvmName("carDetailViewModel") val viewModel: CarDetailViewModel
            by viewModelCreator()
    override fun getViewModel() = viewModel

    override val defaultUiState = CarEditDraft()

    override val layoutId: Int = R.layout.car_detail_fragment
    override val titleId = R.id.carDetailFragment

    private val args: CarDetailFragmentArgs by navArgs()

    var dialogRef = WeakReference<Any>(null)
    var confirmDialogRef = WeakReference<Any>(null)
    var mapChooserRef = WeakReference<PopupWindow>(null)
    var popupRef = WeakReference<Any>(null)

    /**
     * Returning true reports that the press was consumed by leaving refresh mode. When
     * isRefreshing is false, returning false lets the default back handling run.
     */
    override fun onBackPressed(): Boolean {
        if (viewModel.isRefreshing.get()) {
            viewModel.isRefreshing.set(false)
            viewModel.setModeState(false)

            viewModel.reloadAll()

            // Posting null clears any pending permission request, and the observer on
            // permissionEvent skips null, so no request is started.
            viewModel.permissionEvent.postValue(null)

            return true
        }
        return false
    }

    /**
     * Follows onBackPressed step for step, so the toolbar up arrow and system back leave refresh
     * mode the same way.
     */
    override fun onNavigateUp(): Boolean {
        if (viewModel.isRefreshing.get()) {
            viewModel.isRefreshing.set(false)
            viewModel.setModeState(false)

            viewModel.reloadAll()
            viewModel.permissionEvent.postValue(null)

            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // Locks the drawer on every resume, so it is locked again after returning from the camera,
        // gallery or a map app.
        mainActivity?.lockDrawer()
    }

    override fun bindView(binding: CarDetailFragmentBinding, viewModel: CarDetailViewModel) {
        binding.viewModel = viewModel
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Non-positive ids become null: a carId of 0 or -1 sets null, while 42 sets 42.
        viewModel.carId.set(args.carId.takeIf { it > 0 })

        viewModel.showDialogEvent.observeWith(viewLifecycleOwner) {
            LoadingDialog.show(childFragmentManager)
        }

        viewModel.hideDialogEvent.observeWith(viewLifecycleOwner) {
            LoadingDialog.hide(childFragmentManager)
        }

        // A tap on the fuel type row in editing: the fuel types to pick from.
        viewModel.finishEvent.observeWith(viewLifecycleOwner) {
            (it as? SettingsEditField)?.let { field -> pickFuelType(field) }
        }

        viewModel.itemSelectedEvent.observeWith(viewLifecycleOwner) {
            (it as? SettingsEditField)?.let { field -> pickParkingPlace(field) }
        }

        viewModel.openGalleryEvent.observeWith(viewLifecycleOwner) {
            openGallery()
        }

        viewModel.openCameraEvent.observeWith(viewLifecycleOwner) {
            openCamera()
        }

        // Null values, such as the one posted by onBackPressed, are skipped; a non-null code is
        // passed to CarDetailPermissionsDelegate together with this fragment.
        viewModel.permissionEvent.observeWith(viewLifecycleOwner) { requestCode ->
            requestCode?.let { CarDetailPermissionsDelegate.request(this@CarDetailFragment, it) }
        }

        // No app is given, so openMap shows a chooser for the point.
        viewModel.pickFileEvent.observeWith(viewLifecycleOwner) { point ->
            openMap(point, null)
        }

        // A failed request (a refused save among them): the screen stays and shows why.
        viewModel.closeEvent.observeWith(viewLifecycleOwner) {
            mainActivity?.handleError(it as? Throwable)
        }
    }

    /**
     * Opens a map application at the given point; without a chosen app, a chooser is shown.
     */
    fun openMap(point: GeoPoint, mapApp: ResolveInfo?) {
        // Locale.US keeps a dot as the decimal separator; in a comma locale a latitude of 52.5
        // would format as 52,500000 and break the geo URI. With %f, 52.5 becomes 52.500000.
        val geoUri =
            Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f", point.latitude, point.longitude, point.latitude, point.longitude))
        try {
            val mapIntent = Intent(Intent.ACTION_VIEW, geoUri)
            // With no chosen app, the intent goes through a system chooser titled from
            // localization, and the method returns before any package is set.
            if (mapApp == null) {
                mainActivity?.startActivity(Intent.createChooser(mapIntent, viewModel.localization.getString(R.string.open_map)))

                return
            }

            // Setting the package sends the intent straight to the chosen app, so no chooser
            // appears.
            mapIntent.setPackage(mapApp.activityInfo.packageName)
            mainActivity?.startActivity(mapIntent)
        } catch (ex: Exception) {
            // Failures, such as no activity able to handle the intent, are logged and otherwise
            // ignored.
            AppLogger.error(ex, "Failed to open map")
        }
    }

    companion object {
        const val FLAG_NONE: Int = 0x00
    }
}
