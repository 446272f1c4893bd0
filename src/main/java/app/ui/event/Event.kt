package app.ui.event

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/** A one-shot LiveData (SingleLiveEvent): each value set reaches the observer at most once. */
open class Event<T> : MutableLiveData<T>() {
    val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { if (pending.compareAndSet(true, false)) observer.onChanged(it) }
    }

    override fun setValue(value: T?) {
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
