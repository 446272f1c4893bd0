package base

/** androidx.databinding.ObservableField (any value type) under the name the code casts to. */
typealias ObservableValue = androidx.databinding.ObservableField<*>
