package app.carinfo

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.car.model.EmptyResponse
import retrofit2.Response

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

/** MutableLiveData.setValue */
internal fun <T> MutableLiveData<T>.k(value: T) = setValue(value)

/** LiveData.getValue */
internal fun <T> LiveData<T>.d(): T? = value

/** Response.body() */
internal val Response<*>.body: Any? get() = body()

/** The server's message of an update answer. */
internal fun EmptyResponse.message(): String? = message
