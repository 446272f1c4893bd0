/*
 * Connects the login screen's views to a LoginViewModel. The view-model setter, invalidateAll and
 * observed-field changes each OR a bit into dirtyFlags and ask for a rebind. executeBindings then
 * takes and clears those bits and refreshes only the views whose bits are set. Until a view model
 * is set, every read yields null.
 */
package app.ui.binding

import android.util.SparseIntArray
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.binding.ViewBindings
import app.login.auth.LoginViewModel
import com.prirotor.app.R

/**
 * Binding of login_fragment: the intro pages list, the loading indicator and the two links.
 * Slots: 0 root, 1 intro list, 2 progress, 3 partner link, 4 forgotten-password link.
 * Dirty bits: 0x1 loading, 0x2 intro items, 0x4 view model (full rebind).
 */
class LoginFragmentBinding private constructor(root: View, bindings: Array<Any?>) : ViewDataBinding(null, root, 2) {
    val rootLayout = bindings[0] as ConstraintLayout
    val introList = bindings[1] as RecyclerView
    val progress = bindings[2] as ProgressBar
    val partnerLink = bindings[3] as TextView
    val forgottenPasswordLink = bindings[4] as TextView
    /**
     * Starts with every bit set; the init block narrows it to 0x4, which still runs every block of
     * executeBindings because each mask there contains 0x4.
     */
    private var dirtyFlags = -1L

    var viewModel: LoginViewModel? = null
        set(value) {
            field = value
            synchronized(this) { dirtyFlags = dirtyFlags or 0x4L }
            requestRebind()
        }

    constructor(root: View) : this(root, mapBindings(null, root, 5, null, viewIds))

    init {
        rootLayout.tag = null
        setRootTag(root)
        invalidateAll()
    }

    override fun invalidateAll() {
        synchronized(this) { dirtyFlags = 0x4L }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = synchronized(this) { dirtyFlags != 0L }

    /**
     * Takes any LoginViewModel or null, whatever variableId is; any other type returns false and
     * changes nothing.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (value !is LoginViewModel?) return false
        viewModel = value
        return true
    }

    /**
     * localFieldId is the registration slot used in executeBindings, so slot 0 (loadingState) sets
     * 0x1 and slot 1 (liveData) sets 0x2. Returning true has the base class schedule the rebind.
     */
    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        synchronized(this) { dirtyFlags = dirtyFlags or (1L shl localFieldId) }
        return true
    }

    override fun executeBindings() {
        // Reading and clearing in one locked step means a change that arrives while views are
        // updated sets a bit for the next pass instead of being lost.
        val flags = synchronized(this) { dirtyFlags.also { dirtyFlags = 0L } }
        val model = viewModel
        // Mask 0x5 is loading or new view model. Registering again moves the observer to the
        // current model's field. A null model or a false flag gives INVISIBLE, which keeps the
        // bar's space in the layout.
        if ((flags and 0x5L) != 0L) {
            updateRegistration(0, model?.loadingState)
            progress.visibility = if (model?.loadingState?.get() == true) View.VISIBLE else View.INVISIBLE
        }
        if ((flags and 0x6L) != 0L) {
            updateLiveDataRegistration(1, model?.liveData)
            ViewBindings.bindScrollableList(introList, model?.liveData?.value)
        }
        // The lambdas read viewModel at click time, so they follow a later view model without
        // being set again.
        if ((flags and 0x4L) != 0L) {
            // The links only raise the view model's events; the fragment's observers open them.
            partnerLink.setOnClickListener { viewModel?.dialogEvent?.call(null) }
            forgottenPasswordLink.setOnClickListener { viewModel?.messageEvent?.call(null) }
        }
    }

    companion object {
        private val viewIds = SparseIntArray().apply {
            put(R.id.login_intro_list, 1)
            put(R.id.login_progress, 2)
            put(R.id.login_partner_link, 3)
            put(R.id.login_forgotten_password_link, 4)
        }
    }
}
