/*
 * Holds the enabled flag and a reassignable weak reference for subclasses.
 */
package app.ui.edit

import java.lang.ref.WeakReference

abstract class WeakViewState(
    val enabled: Boolean,
    var view: WeakReference<Any?>
)
