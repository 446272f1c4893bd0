/*
 * Toggles the visibility of a loading layout and its dimming overlay. Each setter stores its
 * value, ORs in its own dirty bit and requests a rebind. executeBindings takes and clears the
 * flags under the lock and applies only bit 0x1 for the layout and bit 0x8 for the overlay.
 */
package app.ui.binding

import android.util.SparseIntArray
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import com.prirotor.app.R

/**
 * Binding of the included loading overlay (layout "loading"): the overlay is shown while
 * [setLoading] is true.
 */
class LoadingBinding(
    bindingComponent: Any?,
    root: View,
    @JvmField val loadingLayout: ConstraintLayout,
    @JvmField val overlay: View,
) : W.p(bindingComponent, root, 0) {
    /**
     * Starts at -1, so the first pass applies both the layout's and the overlay's visibility.
     */
    @JvmField var dirtyFlags: Long = -1L
    private var loading = false
    private var expanded = false

    fun setLoading(value: Boolean) {
        loading = value
        synchronized(this) { dirtyFlags = dirtyFlags or 0x1L }
        notifyPropertyChanged(0)
        requestRebind()
    }

    /**
     * Defaults to true, so the overlay shows with the progress unless setOverlay(false) is called.
     */
    private var overlayShown = true

    /** Whether the dimming overlay view is shown with the progress (settings rows show no overlay). */
    fun setOverlay(value: Boolean) {
        overlayShown = value
        synchronized(this) { dirtyFlags = dirtyFlags or 0x8L }
        requestRebind()
    }

    fun setExpanded(value: Boolean) {
        expanded = value
        synchronized(this) { dirtyFlags = dirtyFlags or 0x2L }
        requestRebind()
    }

    override fun executeBindings() {
        val flags: Long
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0L
        }
        if (flags and 0x1L != 0L) {
            loadingLayout.visibility = if (loading) View.VISIBLE else View.GONE
        }
        if (flags and 0x8L != 0L) {
            overlay.visibility = if (overlayShown) View.VISIBLE else View.GONE
        }
    }

    override fun invalidateAll() {
        // Sets bits 0x1 and 0x8 (0xD together with 0x4), so a full rebind applies both
        // visibilities again from the stored values.
        synchronized(this) { dirtyFlags = 0x4L or 0x1L or 0x8L }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = synchronized(this) { dirtyFlags != 0L }

    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    companion object {
        @JvmField
        val sViewsWithIds = SparseIntArray().apply { put(R.id.loading_progress, 2) }
    }
}
