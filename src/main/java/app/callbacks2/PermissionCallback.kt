package app.callbacks2

import android.content.DialogInterface

/**
 * Button listener of MainActivity's dialogs. Kind 0 (confirm dialog): tells [callback] whether the
 * positive button was pressed; kind 2 (neutral dialog): runs [callback].
 */
class PermissionCallback(private val callback: Any?, private val kind: Int) : DialogInterface.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> (callback as ((Boolean) -> Unit)?)?.invoke(which == DialogInterface.BUTTON_POSITIVE)
            else -> (callback as (() -> Unit)?)?.invoke()
        }
    }
}
