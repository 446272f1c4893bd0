package app.observable

// The data-binding observables under the names the code imports them by.

typealias AvatarHolder<T> = androidx.databinding.ObservableField<T>

typealias BooleanObservable = androidx.databinding.ObservableBoolean

typealias IntObservable = androidx.databinding.ObservableInt
