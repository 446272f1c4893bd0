package app.binding

/** androidx.databinding.adapters.TextViewBindingAdapter under the name the code imports. */
typealias TextBindingAdapter = androidx.databinding.adapters.TextViewBindingAdapter
