/*
 * Gives the init screen a binding with no variables. The abstract class holds the root
 * ConstraintLayout, and the concrete class only tracks whether a rebind was requested.
 */
package app.ui.binding

import android.util.SparseIntArray
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import com.prirotor.app.R

/** Binding of the init screen (init_fragment): the splash picture, nothing bound. */
abstract class InitFragmentBinding(
    bindingComponent: Any?,
    root: View,
    @JvmField val rootLayout: ConstraintLayout,
) : ViewDataBinding(bindingComponent, root, 0)

/** The init screen's binding as the mapper builds it. */
class InitFragmentBinding2(bindingComponent: Any?, root: View, rootLayout: ConstraintLayout) :
    InitFragmentBinding(bindingComponent, root, rootLayout) {
    /**
     * All bits are set at construction, so hasPendingBindings is true until the first
     * executeBindings clears it. invalidateAll sets it back to 0x1.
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

    /**
     * Accepts no variable. Returning false tells the caller that the id was not taken.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    companion object {
        @JvmField
        val sViewsWithIds = SparseIntArray().apply { put(R.id.init_image, 1) }
    }
}
