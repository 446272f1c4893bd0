package app.ui.binding

import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.viewpager2.widget.ViewPager2
import app.gallery.GalleryViewModel

/** The gallery screen's binding as its fragment sees it: the pager and the gallery view model. */
abstract class BaseGalleryPagerBinding(bindingComponent: Any?, root: View?, @JvmField val pager: ViewPager2) :
    ViewDataBinding(bindingComponent, root, 1) {
    var viewModel: GalleryViewModel? = null
        set(value) {
            field = value
            onViewModelSet()
        }

    /** Marks the binding dirty for the new view model. */
    protected abstract fun onViewModelSet()
}
