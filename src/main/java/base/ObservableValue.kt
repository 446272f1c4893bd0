package base

/** androidx.databinding.ObservableField under the name the code imports. */
typealias ObservableValue<T> = androidx.databinding.ObservableField<T>
