package format

import androidx.databinding.Observable
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.ui.base.BaseViewModel
import app.format.removeObserversFor as replaceObservers

/** Replaces the observers [owner] has on this LiveData by [observer]. */
fun <T> MutableLiveData<T>.removeObserversFor(owner: LifecycleOwner, observer: Observer<in T>) = replaceObservers(owner, observer)

/** Calls [callback] with the new value whenever [observable] changes, until the view model is cleared. */
fun BaseViewModel.observe(observable: Observable, callback: (Any?) -> Any?) = registerCallback(observable, callback)

/** Calls [block] with the three values when none of them is null; null otherwise. */
fun <A, B, C> safeLet(a: A?, b: B?, c: C?, block: (A, B, C) -> Any?): Any? =
    if (a != null && b != null && c != null) block(a, b, c) else null
