package holders

/** androidx.databinding.ObservableField under the name the code imports. */
typealias AvatarHolder<T> = androidx.databinding.ObservableField<T>
