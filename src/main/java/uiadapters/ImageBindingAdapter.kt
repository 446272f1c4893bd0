package uiadapters

/** The app's image binding adapter (loadImage) under the name the bindings import. */
typealias ImageBindingAdapter = app.binding.ViewBindings
