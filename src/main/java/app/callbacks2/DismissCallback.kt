/*
 * Calls the wrapped function whenever a dialog is dismissed, whichever dialog it is.
 */
package app.callbacks2

import android.content.DialogInterface

class DismissCallback(
    private val safeCallback: Function0<Unit>
) : DialogInterface.OnDismissListener {

    override fun onDismiss(value: DialogInterface?) {
        val safeCallback = this.safeCallback
        safeCallback()
    }
}
