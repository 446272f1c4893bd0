package app.ui.event

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A one-shot LiveData (SingleLiveEvent): each value set reaches each of its observers at most once. A value
 * that some observer has taken is not handed to observers that come later (a new view).
 */
open class Event<T> : MutableLiveData<T>() {
    /** No observer has taken the last value yet. */
    val pending = AtomicBoolean(false)
    private var version = 0

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        var seen = if (pending.get()) version - 1 else version
        super.observe(owner) {
            if (seen != version) {
                seen = version
                pending.set(false)
                observer.onChanged(it)
            }
        }
    }

    override fun setValue(value: T?) {
        version++
        pending.set(true)
        super.setValue(value)
    }

    /** Sets the value on the main thread. */
    fun k(value: T?) = setValue(value)

    /** k under the other name the code calls. */
    fun set(value: T?) = k(value)

    fun call(value: T?) = setValue(value)

    fun send(value: T?) = setValue(value)

    /** Posts the value from any thread. */
    fun post(value: T? = null) = postValue(value)
}
