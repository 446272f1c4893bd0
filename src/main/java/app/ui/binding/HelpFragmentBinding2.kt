/*
 * Binds the help screen's view model to its views. mapBindings finds the views by slot, the
 * private constructor hands them to the base class, and init clears the root layout's tag, tags
 * the root and forces a full rebind. Setters and observed fields raise dirty bits. executeBindings
 * takes them in one locked read, registers the observables again and refreshes only the views
 * whose bits are set.
 */
package app.ui.binding

import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.binding.ViewBindings
import app.help.HelpViewModel
import com.prirotor.app.R

/**
 * Binds HelpViewModel to help_fragment: loading indicator, the manual links, the contact rows and
 * the rate button. Slots: 0 root, 1 toolbar, 2 progress, 3 menu list, 4 contact list, 5 rate button.
 * Dirty bits: 0x1 loading, 0x2 menu items, 0x4 contact items, 0x8 view model (full rebind).
 */
class HelpFragmentBinding2 private constructor(root: View, bindings: Array<Any?>) : HelpFragmentBinding(
    null,
    root,
    3,
    bindings[0] as LinearLayout,
    bindings[1] as Toolbar,
    bindings[2] as ProgressBar,
    bindings[3] as RecyclerView,
    bindings[4] as RecyclerView,
    bindings[5] as Button
) {
    private var dirtyFlags = -1L

    override var vm: HelpViewModel? = null
        set(value) {
            field = value
            synchronized(this) { dirtyFlags = dirtyFlags or 0x8L }
            requestRebind()
        }

    constructor(root: View) : this(root, mapBindings(null, root, 6, null, viewIds))

    init {
        rootLayout.tag = null
        setRootTag(root)
        invalidateAll()
    }

    override fun invalidateAll() {
        synchronized(this) { dirtyFlags = 0x8L }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = synchronized(this) { dirtyFlags != 0L }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (value !is HelpViewModel?) return false
        vm = value
        return true
    }

    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        // Local field ids 0, 1 and 2 become bits 0x1, 0x2 and 0x4. A change to the loading state,
        // the menu items or the contact items therefore rebinds only the view that reads it.
        synchronized(this) { dirtyFlags = dirtyFlags or (1L shl localFieldId) }
        return true
    }

    override fun executeBindings() {
        val flags = synchronized(this) { dirtyFlags.also { dirtyFlags = 0L } }
        val model = vm
        // 0x9 is the loading bit or the view-model bit. When a new vm is set, the loading
        // observable is registered again, so its later changes reach onFieldChange with id 0.
        if ((flags and 0x9L) != 0L) {
            updateRegistration(0, model?.loadingState)
            progress.visibility = if (model?.loadingState?.get() == true) View.VISIBLE else View.GONE
        }
        if ((flags and 0xaL) != 0L) {
            updateLiveDataRegistration(1, model?.menuItems)
            ViewBindings.bindStyledList(menuList, model?.menuItems?.value, false, null)
        }
        if ((flags and 0xcL) != 0L) {
            updateLiveDataRegistration(2, model?.contactItems)
            ViewBindings.bindStyledList(contactList, model?.contactItems?.value, false, null)
        }
        if ((flags and 0x8L) != 0L) {
            // The listener reads vm at click time. It posts to whichever view model is current
            // then, and does nothing while vm is null.
            rateButton.setOnClickListener { vm?.reviewEvent?.post(true) }
        }
    }

    companion object {
        private val viewIds = SparseIntArray().apply {
            put(R.id.help_toolbar, 1)
            put(R.id.help_progress, 2)
            put(R.id.help_menu_list, 3)
            put(R.id.help_contact_list, 4)
            put(R.id.help_rate_button, 5)
        }
    }
}
