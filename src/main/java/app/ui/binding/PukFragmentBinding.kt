/*
 * Keeps the code screen's views in step with an AuthViewModel. Three observed slots and the
 * view-model setter each set a dirty bit and request a rebind: 0 loadingState, 1 emailText and 2
 * pendingCallbacks. executeBindings clears the bits under the lock and updates only the affected
 * views. The code flows both ways: rebinds write emailText into the field, and inputWatcher writes
 * typed text back.
 */
package app.ui.binding

import android.text.Editable
import android.text.TextWatcher
import android.util.SparseIntArray
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import app.puk.callbacks.AuthViewModel
import com.prirotor.app.R

/**
 * Binding of puk_fragment: the code field (two-way with emailText), the loading indicator, and the
 * focus on the field when the view model asks for it (pendingCallbacks).
 * Slots: 0 root, 1 toolbar, 2 text, 3 code field, 4 progress.
 * Dirty bits: 0x1 loading, 0x2 code text, 0x4 focus request, 0x8 view model (full rebind).
 */
class PukFragmentBinding private constructor(root: View, bindings: Array<Any?>) : ViewDataBinding(null, root, 3) {
    val rootLayout = bindings[0] as LinearLayout
    val toolbar = bindings[1] as Toolbar
    val pukText = bindings[2] as TextView
    val pukInput = bindings[3] as EditText
    val progress = bindings[4] as ProgressBar
    /**
     * All bits are set until init narrows them to 0x8. Every mask in executeBindings contains 0x8,
     * so the first pass updates every view.
     */
    private var dirtyFlags = -1L

    var viewModel: AuthViewModel? = null
        set(value) {
            field = value
            synchronized(this) { dirtyFlags = dirtyFlags or 0x8L }
            requestRebind()
        }

    /** Writes what the user types back into the view model's code. */
    private val inputWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            val text = viewModel?.emailText ?: return
            // It writes only when the text differs, which ends the round trip. For example, typing
            // "12" sets emailText to "12", and the rebind this causes finds the field already
            // reads "12" and skips setText.
            if (text.get()?.toString() != s?.toString()) text.set(s?.toString())
        }
    }

    constructor(root: View) : this(root, mapBindings(null, root, 5, null, viewIds))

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
        if (value !is AuthViewModel?) return false
        viewModel = value
        return true
    }

    /**
     * Slot 0 sets 0x1, slot 1 sets 0x2 and slot 2 sets 0x4; returning true has the base class
     * schedule the rebind.
     */
    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        synchronized(this) { dirtyFlags = dirtyFlags or (1L shl localFieldId) }
        return true
    }

    override fun executeBindings() {
        // Clearing under the same lock keeps a change made during this pass for the next one.
        val flags = synchronized(this) { dirtyFlags.also { dirtyFlags = 0L } }
        val model = viewModel
        if ((flags and 0x9L) != 0L) {
            updateRegistration(0, model?.loadingState)
            val loading = model?.loadingState?.get() == true
            progress.visibility = if (loading) View.VISIBLE else View.INVISIBLE
            // The field is disabled while loading and enabled again once the flag clears or no
            // model is set.
            pukInput.isEnabled = !loading
        }
        if ((flags and 0xaL) != 0L) {
            updateRegistration(1, model?.emailText)
            val code = model?.emailText?.get()
            // setText runs only on a real difference, so a rebind caused by the user's own typing
            // doesn't replace the text and reset the cursor.
            if (pukInput.text?.toString() != code?.toString()) pukInput.setText(code)
        }
        if ((flags and 0xcL) != 0L) {
            updateLiveDataRegistration(2, model?.pendingCallbacks)
            // Only a true value moves focus; false or null leaves focus where it is.
            if (model?.pendingCallbacks?.value == true) pukInput.requestFocus()
        }
        if ((flags and 0x8L) != 0L) {
            // Removing first keeps a single watcher when a new view model causes another full
            // pass.
            pukInput.removeTextChangedListener(inputWatcher)
            pukInput.addTextChangedListener(inputWatcher)
        }
    }

    companion object {
        private val viewIds = SparseIntArray().apply {
            put(R.id.puk, 1)
            put(R.id.puk_text, 2)
            put(R.id.puk_input, 3)
            put(R.id.puk_progress, 4)
        }
    }
}
