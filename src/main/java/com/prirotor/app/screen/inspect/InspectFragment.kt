/*
 * Drives a photo inspection screen for a car. The PhotoUploadViewModel is first seeded from the
 * navigation arguments with a local-mode flag and a car id. Its snackbar, dialog, submit, camera,
 * delete, photo list, defect, retake, gallery and finish streams are then each passed to
 * removeObserversFor with the view lifecycle owner. Back and up both open the same confirmation
 * dialog, whose title depends on the local-mode flag, and the drawer is locked on every resume.
 */
package com.prirotor.app.screen.inspect

import android.os.Bundle
import android.view.View
import args.ArgumentsLazy
import app.ui.base.InspectBackHandler
import app.ui.base.InspectDialogCallbacks
import app.ui.binding.InspectFragmentBinding
import com.prirotor.app.R
import format.removeObserversFor
import app.inspect.InspectBinderObserver
import app.inspect.InspectFragmentArgs
import app.inspect.InspectPhotoObserver
import app.inspect.InspectResultCallback
import app.inspect.InspectionSnapshot
import app.inspect.PhotoUploadViewModel
import items.InspectViewModelObserver
import parameters.ViewModelParameters
import provider.FragmentProducer
import provider.ViewModelInitializer
import app.callbacks2.ToolbarFragment
import app.observable.value

class InspectFragment : ToolbarFragment<PhotoUploadViewModel, InspectFragmentBinding>(), InspectDialogCallbacks, InspectBackHandler {
    override val layoutId: Int = R.layout.inspect_fragment

    override val savedState = InspectionSnapshot(null, false, null, null, null, null, null, null, null, false)

    override val titleId: Int = R.id.inspectToolbar

    private val viewModelLazy = lazy(
            LazyThreadSafetyMode.NONE,
            ViewModelInitializer(this, FragmentProducer(this, 20), ViewModelParameters(this, 7), 11)
    )

    override fun getViewModel(): PhotoUploadViewModel = viewModelLazy.value as PhotoUploadViewModel

    /**
     * The arguments are read through the ArgumentsLazy delegate, first in onViewCreated, so they
     * must be present by the time the view is created.
     */
    private val args by ArgumentsLazy(InspectFragmentArgs::class, FragmentProducer(this, 19))

    override fun bindView(binding: InspectFragmentBinding, viewModel: PhotoUploadViewModel) {
        binding.vm = viewModel
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewModel = getViewModel()
        // Both values are copied into the view model before any observer is wired, so handlers and
        // the later confirm dialogs see the current mode and car id.
        viewModel.isLocalMode.set(args.takeoverMode)
        viewModel.carId.set(args.carId)

        viewModel.showSnackbarEvent.removeObserversFor(viewLifecycleOwner, InspectBinderObserver(this, 0))
        viewModel.showDialogEvent.removeObserversFor(viewLifecycleOwner, InspectBinderObserver(this, 3))
        viewModel.submitEvent.removeObserversFor(viewLifecycleOwner, InspectBinderObserver(this, 4))

        // The camera observer takes the view model first and no variant number. The delete and
        // retake observers take the fragment, the view model, and 1 or 2.
        viewModel.openCameraEvent.removeObserversFor(viewLifecycleOwner, InspectPhotoObserver(viewModel, this))
        viewModel.deletePhotoEvent.removeObserversFor(viewLifecycleOwner, InspectPhotoObserver(this, viewModel, 1))
        // The photo list goes to InspectViewModelObserver variant 1, which holds only the view
        // model, not the fragment.
        viewModel.photoItemsLiveData.removeObserversFor(viewLifecycleOwner, InspectViewModelObserver(viewModel, 1))

        viewModel.addDefectEvent.removeObserversFor(viewLifecycleOwner, InspectBinderObserver(this, 5))
        viewModel.removeDefectEvent.removeObserversFor(viewLifecycleOwner, InspectBinderObserver(this, 6))

        viewModel.retakeEvent.removeObserversFor(viewLifecycleOwner, InspectPhotoObserver(this, viewModel, 2))

        viewModel.openGalleryEvent.removeObserversFor(viewLifecycleOwner, InspectBinderObserver(this, 1))
        viewModel.finishEvent.removeObserversFor(viewLifecycleOwner, InspectBinderObserver(this, 2))
    }

    override fun onResume() {
        super.onResume()

        // The lock is applied on each resume rather than once, so it holds again whenever the
        // screen returns to the foreground.
        mainActivity?.lockDrawer()
    }

    // Shows the exit confirmation dialog; the event is always consumed
    override fun onNavigateUp(): Boolean {
        // If isLocalMode is true the title is InspectFragCanceled, otherwise
        // InspectFragCanceledRemote. The message and the yes label come from the same
        // localization, and the second argument is null. let is applied to the possibly null
        // result without ?., so true is returned even when mainActivity is null and no dialog
        // appears.
        return mainActivity?.showConfirmDialog(
                getViewModel().localization.getText(
                        if (getViewModel().isLocalMode.value) {
                            R.string.InspectFragCanceled
                        } else {
                            R.string.InspectFragCanceledRemote
                        }
                ),
                null,
                getViewModel().localization.getText(R.string.inspectFragMessage),
                getViewModel().localization.getText(R.string.yesM),
                InspectResultCallback(this, 1)
        )
                .let { true }
    }

    // Shows the exit confirmation dialog; the event is always consumed
    override fun onBackPressed(): Boolean {
        // Same as onNavigateUp, except that the result goes to InspectResultCallback variant 0
        // instead of 1.
        return mainActivity?.showConfirmDialog(
                getViewModel().localization.getText(
                        if (getViewModel().isLocalMode.value) {
                            R.string.InspectFragCanceled
                        } else {
                            R.string.InspectFragCanceledRemote
                        }
                ),
                null,
                getViewModel().localization.getText(R.string.inspectFragMessage),
                getViewModel().localization.getText(R.string.yesM),
                InspectResultCallback(this, 0)
        )
                .let { true }
    }
}
