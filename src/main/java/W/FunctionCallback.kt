/*
 * Turns a data-binding change notification into one call with a plain value: field, boolean and
 * int observables pass their current content, and any other sender, including null, is passed
 * itself.
 */
package W

import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt

/** Calls [function] with the observable's new value each time it changes. */
class FunctionCallback(private val function: (Any?) -> Any?) : Observable.OnPropertyChangedCallback() {
    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
        // propertyId is not looked at, so every change the sender reports triggers a call.
        function(
            when (sender) {
                is ObservableField<*> -> sender.get()
                is ObservableBoolean -> sender.get()
                is ObservableInt -> sender.get()
                else -> sender
            }
        )
    }
}
