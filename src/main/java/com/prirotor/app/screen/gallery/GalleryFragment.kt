package com.prirotor.app.screen.gallery

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.navArgs
import app.callbacks2.ToolbarFragment
import app.ui.binding.GalleryPagerBinding
import android.view.WindowManager
import app.gallery.GalleryFragmentArgs
import app.gallery.GallerySavedState
import app.gallery.GalleryViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import util.observeValue

class GalleryFragment : ToolbarFragment<GalleryViewModel, GalleryPagerBinding>() {
    override val layoutId: Int = 2131492929
    override val titleId: Int
        get() = 0
    private val viewModelDelegate by navArgs<GalleryFragmentArgs>()
    override val savedState = GallerySavedState(null)

    private val viewModelLazy: Lazy<GalleryViewModel> = viewModel { parametersOf(savedState) }

    override fun getViewModel() = viewModelLazy.value

    override fun bindView(viewBinding: GalleryPagerBinding, viewModel: GalleryViewModel) {
        viewBinding.viewModel = viewModel
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(viewModelLazy.value) {
            // The view model is built from savedState only, so the photos from the navigation args
            // is set here on each view creation.
            gallery.set(viewModelDelegate.gallery)
            // Tied to viewLifecycleOwner, so this observer ends with the view rather than the
            // fragment.
            photos.observeValue(viewLifecycleOwner) { setViewPagerFullscreen(it) }
        }
    }

    /** The pager shows the photos over the whole screen while there are some to page through. */
    private fun setViewPagerFullscreen(photos: List<String>?) {
        val window = activity?.window ?: return
        if (photos.isNullOrEmpty()) window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        else window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onDestroyView() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onDestroyView()
    }
}
