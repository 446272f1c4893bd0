/*
 * Holds label text plus an enabled flag that defaults to true.
 */
package app.ui.edit

import java.lang.ref.WeakReference

class LabelState(
    val text: CharSequence?,
    enabled: Boolean = true,
    view: WeakReference<Any?> = WeakReference(null)
) : WeakViewState(enabled, view)
