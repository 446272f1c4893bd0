package util

import androidx.databinding.Observable
import app.format.registerCallback

/** Calls [callback] with the new value whenever [observable] changes. */
fun observeChanges(observable: Observable, callback: (Any?) -> Any?) = observable.registerCallback(callback)
