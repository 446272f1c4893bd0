package app.auth

import androidx.core.view.WindowInsetsCompat

/**
 * Holds the window insets last applied to the main activity's root. Actions that need them before
 * they arrive wait in [pendingCallbacks] (also reached as [listeners]) and run once they do.
 */
class InsetsHolder {
    var insets: WindowInsetsCompat? = null

    val pendingCallbacks: MutableList<((WindowInsetsCompat) -> Unit)?> = ArrayList()

    val listeners: MutableList<((WindowInsetsCompat) -> Unit)?> get() = pendingCallbacks

    val value: WindowInsetsCompat? get() = insets
}
