package util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/** Observes this LiveData for as long as [owner] lives, handing each value to [block]. */
fun <T> LiveData<T>.observeValue(owner: LifecycleOwner, block: (T) -> Unit) = observe(owner) { block(it) }
