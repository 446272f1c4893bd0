package observable

/** androidx.databinding.ObservableBoolean under the name the code imports. */
typealias ObservableBoolean = androidx.databinding.ObservableBoolean
