/*
 * Shows one zoomable gallery photo. Setting imageUrl raises dirty bit 0x1 and requests a rebind,
 * invalidateAll raises 0x2 instead, and executeBindings takes and clears the flags under the lock
 * before handing the URL to ViewBindings.loadImage for the PhotoView.
 */
package app.ui.binding

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import app.binding.ViewBindings
import com.github.chrisbanes.photoview.PhotoView

/** Binding of one gallery page (layout gallery_item): the photo at [imageUrl], zoomable. */
class GalleryItemBinding(
    bindingComponent: Any?,
    root: View,
    @JvmField val photoView: PhotoView,
    @JvmField val itemLayout: ConstraintLayout,
) : ViewDataBinding(bindingComponent, root, 0) {
    @JvmField var dirtyFlags: Long = -1L

    var imageUrl: String? = null
        set(value) {
            field = value
            // The flag is raised under the same lock that executeBindings reads and clears it
            // under.
            synchronized(this) { dirtyFlags = dirtyFlags or 0x1L }
            notifyPropertyChanged(0)
            requestRebind()
        }

    override fun executeBindings() {
        val flags: Long
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0L
        }
        // 0x3 covers both the URL bit and the full-rebind bit, so either path reloads the image;
        // after invalidateAll, flags is 0x2, and 0x2 and 0x3 is 0x2, which is nonzero.
        if (flags and 0x3L != 0L) {
            ViewBindings.loadImage(photoView, imageUrl, null, false)
        }
    }

    override fun invalidateAll() {
        synchronized(this) { dirtyFlags = 0x2L }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = synchronized(this) { dirtyFlags != 0L }

    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
}
