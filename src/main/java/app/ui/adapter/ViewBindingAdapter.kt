package app.ui.adapter

/** app.ui.adapters.ViewBindingAdapter under the name the code imports. */
typealias ViewBindingAdapter = app.ui.adapters.ViewBindingAdapter
