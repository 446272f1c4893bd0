/*
 * Keeps the drawer header's binding state: with no variables to bind, its only state is a
 * dirty-flag word that invalidateAll sets and executeBindings clears, so hasPendingBindings
 * reports whether a rebind was asked for since the last pass.
 */
package app.ui.binding

import android.util.SparseIntArray
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import com.prirotor.app.R

/** Binding of the drawer's header (drawer_header): the app's logo, nothing bound. */
class DrawerHeaderBinding(bindingComponent: Any?, root: View, @JvmField val headerLayout: ConstraintLayout) :
    ViewDataBinding(bindingComponent, root, 0) {
    /**
     * Starts at -1 (all bits set), so a new binding reports pending bindings until its first
     * executeBindings.
     */
    @JvmField var dirtyFlags: Long = -1L

    override fun executeBindings() {
        synchronized(this) { dirtyFlags = 0L }
    }

    override fun invalidateAll() {
        synchronized(this) { dirtyFlags = 0x1L }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = synchronized(this) { dirtyFlags != 0L }

    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    companion object {
        @JvmField
        val sViewsWithIds = SparseIntArray().apply { put(R.id.drawer_header_image, 1) }
    }
}
