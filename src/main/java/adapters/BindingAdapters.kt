package adapters

/** app.ui.adapters.ViewBindingAdapter under the name the code imports. */
typealias BindingAdapters = app.ui.adapters.ViewBindingAdapter
