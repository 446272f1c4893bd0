package app.ui.base

import android.os.Parcelable
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.databinding.ObservableLong
import androidx.lifecycle.ViewModel

/**
 * Base of the screens' view models: started and stopped with the screen, saves its UI state, and
 * keeps the change callbacks it registers on its observables until it is cleared.
 */
abstract class BaseViewModel : ViewModel() {
    private val registered = ArrayList<Pair<Observable, Observable.OnPropertyChangedCallback>>()

    /** The screen became visible. */
    open fun onStart() {}

    /** The screen is no longer in front. */
    open fun onStop() {}

    /** The screen came back after a pause. */
    open fun onResumedAfterPause() {}

    /** Loads the screen's data again. */
    open fun reload() {}

    /** The view model is cleared. */
    open fun onDestroy() {}

    /** Called when the saved UI state is dropped. */
    open fun onStateCleared() {}

    private var keptState: Parcelable? = null

    /** The UI state kept across re-creation of the screen. */
    open fun saveState(): Parcelable? = keptState

    /** Keeps [state] as the UI state to re-create the screen with. */
    fun saveState(state: Parcelable) {
        keptState = state
    }

    /** Calls [callback] with the new value whenever [observable] changes. */
    fun registerCallback(observable: Observable, callback: (Any?) -> Any?) {
        val changed = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                callback(
                    when (sender) {
                        is ObservableField<*> -> sender.get()
                        is ObservableBoolean -> sender.get()
                        is ObservableInt -> sender.get()
                        is ObservableLong -> sender.get()
                        else -> sender
                    }
                )
            }
        }
        observable.addOnPropertyChangedCallback(changed)
        registered.add(observable to changed)
    }

    override fun onCleared() {
        registered.forEach { (observable, changed) -> observable.removeOnPropertyChangedCallback(changed) }
        registered.clear()
        onDestroy()
    }
}
