package app.observable

import androidx.databinding.ObservableField

/** Sets a new value (ObservableField.set under the name the code calls). */
fun <T> ObservableField<T>.update(newValue: T?) = set(newValue)
