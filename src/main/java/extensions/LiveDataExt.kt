package extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import util.observeValue

/** util.observeValue under the name the car detail screen calls. */
fun <T> LiveData<T>.observeWith(owner: LifecycleOwner, block: (T) -> Unit) = observeValue(owner, block)
