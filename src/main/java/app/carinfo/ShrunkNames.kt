package app.carinfo

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

// The library members under the shrunk names the dashboard's callbacks call them by.

/** ObservableField.set (the callers hand over the model as they read it, untyped) */
@Suppress("UNCHECKED_CAST")
internal fun <T> ObservableField<T>.e(value: Any?) = set(value as T)

/** ObservableBoolean.set */
internal fun ObservableBoolean.e(value: Boolean) = set(value)

/** ObservableField.get */
internal val <T> ObservableField<T>.b: T? get() = get()

/** ObservableBoolean.get */
internal val ObservableBoolean.b: Boolean get() = get()

/** ObservableBoolean.set, called the LiveData way */
internal fun ObservableBoolean.setValue(value: Boolean) = set(value)

/** ObservableField.set, called the LiveData way */
@Suppress("UNCHECKED_CAST")
internal fun <T> ObservableField<T>.setValue(value: Any?) = set(value as T)

/** MutableLiveData.setValue */
internal fun <T> MutableLiveData<T>.k(value: T) = setValue(value)

/** LiveData.getValue */
internal fun <T> LiveData<T>.d(): T? = value
