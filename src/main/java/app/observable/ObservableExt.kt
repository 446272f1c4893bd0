package app.observable

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt

// The code reads and writes androidx.databinding observables through `value`.
var <T> ObservableField<T>.value: T?
    get() = get()
    set(v) = set(v)

var ObservableBoolean.value: Boolean
    get() = get()
    set(v) = set(v)

var ObservableInt.value: Int
    get() = get()
    set(v) = set(v)
