package databinding

/** androidx.databinding.ObservableBoolean under the name the code imports. */
typealias BooleanField = androidx.databinding.ObservableBoolean
